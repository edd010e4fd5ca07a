package app.feeds;

public class RatesSettings extends IndicatorSettings {
    private String value;
    private String currency;
    private String kind;

    /**
     * The constructor resets, so currency starts as "USD", kind as "Rates", target as "NA" and
     * decimals as 0.
     */
    public RatesSettings() {
        resetDefaults();
    }

    /**
     * These overrides only delegate to IndicatorSettings and add no behavior.
     */
    @Override
    public String getDigitMode() {
        return super.getDigitMode();
    }

    @Override
    public Long getAmount() {
        return super.getAmount();
    }

    @Override
    public String getLabel() {
        return super.getLabel();
    }

    @Override
    public String getTarget() {
        return super.getTarget();
    }

    @Override
    public String getSource() {
        return super.getSource();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public void setDigitMode(String str) {
        super.setDigitMode(str);
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
    }

    @Override
    public void setDecimals(int i) {
        super.setDecimals(i);
    }

    @Override
    public void setAmount(Long l) {
        super.setAmount(l);
    }

    @Override
    public void setLabel(String str) {
        super.setLabel(str);
    }

    @Override
    public void setTarget(String str) {
        super.setTarget(str);
    }

    @Override
    public void setSource(String str) {
        super.setSource(str);
    }

    /**
     * Clears label and amount and sets target to the text "NA"; resetDefaults calls this last.
     */
    public void resetLimits() {
        setLabel("");
        setAmount(0L);
        setTarget("NA");
    }

    /**
     * Decimals is not touched, so a reset keeps the previous precision.
     */
    public void resetDefaults() {
        setEnabled(false);
        setValue("");
        setCurrency("USD");
        setDigitMode("(Auto) 4-Significant");
        setSource("");
        setKind("Rates");
        resetLimits();
    }

    public String getValue() {
        return this.value;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setValue(String str) {
        this.value = str;
    }

    public void setCurrency(String str) {
        this.currency = str;
    }

    public void setKind(String str) {
        this.kind = str;
    }
}
