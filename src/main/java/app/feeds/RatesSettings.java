/*
 * Settings for one rates indicator that add value, currency and kind strings to IndicatorSettings,
 * with defaults applied by the constructor through resetDefaults. The inherited accessors are
 * overridden only to delegate to the superclass unchanged.
 */
package app.feeds;

public class RatesSettings extends IndicatorSettings {
    private String value;
    private String currency;
    private String kind;

    public RatesSettings() {
        resetDefaults();
    }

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
    public void setDigitMode(String digitMode) {
        super.setDigitMode(digitMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setDecimals(int decimals) {
        super.setDecimals(decimals);
    }

    @Override
    public void setAmount(Long amount) {
        super.setAmount(amount);
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
    }

    @Override
    public void setTarget(String target) {
        super.setTarget(target);
    }

    @Override
    public void setSource(String source) {
        super.setSource(source);
    }

    /**
     * Clears label and amount and sets target to "NA"; every other field keeps its value.
     */
    public void resetLimits() {
        setLabel("");
        setAmount(0L);
        setTarget("NA");
    }

    /**
     * A new object is disabled, with empty value and source, currency "USD", kind "Rates" and
     * digit mode "(Auto) 4-Significant". Decimals is not touched, so it stays 0 on a new object.
     */
    public void resetDefaults() {
        setEnabled(false);
        setValue("");
        setCurrency("USD");
        setDigitMode("(Auto) 4-Significant");
        setSource("");
        setKind("Rates");
        // Runs last so the limit fields end at their reset values.
        resetLimits();
    }

    public String getValue() {
        return this.value;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
