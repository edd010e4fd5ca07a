/*
 * Holds a set of configurable text strings: four output strings read and written as plain values,
 * and label templates set through setters. Five of the templates can be expanded through a shared
 * CurrencyFormatter. Each translateLabel method passes its stored template and the caller's string
 * to formatString with the flag true, so a template must be set before its translate call is made.
 */
package app.feeds;

import app.font.CurrencyFormatter;

public class ConfigStrings {
    private String labelA;
    private String labelB;
    private String labelC;
    private String outputA;
    private String outputB;
    private String labelF;
    private String labelG;
    private String labelH;
    private String outputC;
    private String outputD;
    /**
     * One formatter instance per ConfigStrings object, shared by every translateLabel call.
     */
    private CurrencyFormatter decoder = new CurrencyFormatter();

    public String getOutputA() {
        return this.outputA;
    }

    public String getOutputD() {
        return this.outputD;
    }

    public String getOutputB() {
        return this.outputB;
    }

    public String getOutputC() {
        return this.outputC;
    }


    /**
     * The template comes from setLabelA; the argument is the value formatString combines with it.
     */
    public String translateLabelA(String str) {
        return this.decoder.formatString(this.labelA, str, true);
    }

    public String translateLabelC(String str) {
        return this.decoder.formatString(this.labelC, str, true);
    }

    public String translateLabelB(String str) {
        return this.decoder.formatString(this.labelB, str, true);
    }

    public String translateLabelG(String str) {
        return this.decoder.formatString(this.labelG, str, true);
    }

    public String translateLabelF(String str) {
        return this.decoder.formatString(this.labelF, str, true);
    }

    public void setOutputA(String outputA) {
        this.outputA = outputA;
    }

    public void setOutputD(String outputD) {
        this.outputD = outputD;
    }

    public void setOutputB(String outputB) {
        this.outputB = outputB;
    }

    public void setOutputC(String outputC) {
        this.outputC = outputC;
    }

    public void setLabelH(String labelH) {
        this.labelH = labelH;
    }

    public void setLabelA(String labelA) {
        this.labelA = labelA;
    }

    public void setLabelC(String labelC) {
        this.labelC = labelC;
    }

    public void setLabelB(String labelB) {
        this.labelB = labelB;
    }

    public void setLabelG(String labelG) {
        this.labelG = labelG;
    }

    public void setLabelF(String labelF) {
        this.labelF = labelF;
    }
}
