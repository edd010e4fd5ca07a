package app.feeds;

import app.font.CurrencyFormatter;

/**
 * Holds label templates and plain outputs; labels are rendered through the formatter, outputs are
 * returned exactly as stored.
 */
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
     * Created once per instance and reused for every translate call.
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
     * No null check here, unlike QuoteInfo: an unset label reaches formatString as null.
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

    public void setOutputA(String str) {
        this.outputA = str;
    }

    public void setOutputD(String str) {
        this.outputD = str;
    }

    public void setOutputB(String str) {
        this.outputB = str;
    }

    public void setOutputC(String str) {
        this.outputC = str;
    }

    public void setLabelH(String str) {
        this.labelH = str;
    }

    public void setLabelA(String str) {
        this.labelA = str;
    }

    public void setLabelC(String str) {
        this.labelC = str;
    }

    public void setLabelB(String str) {
        this.labelB = str;
    }

    public void setLabelG(String str) {
        this.labelG = str;
    }

    public void setLabelF(String str) {
        this.labelF = str;
    }
}
