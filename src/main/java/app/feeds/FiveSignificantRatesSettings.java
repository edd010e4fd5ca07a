/*
 * Settings for one indicator that add primary, secondary and tertiary strings to
 * IndicatorSettings. The constructor applies defaults through resetDefaults, which in turn calls
 * resetLimits, so a new object starts disabled with the 5-significant digit mode. The inherited
 * accessors are overridden only to delegate to the superclass unchanged.
 */
package app.feeds;

public class FiveSignificantRatesSettings extends IndicatorSettings {
    private String primary;
    private String secondary;
    private String tertiary;

    public FiveSignificantRatesSettings() {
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
     * Clears only target, label and amount; enabled, source and the three extra strings are left
     * as they are.
     */
    public void resetLimits() {
        setTarget("NA");
        setLabel("");
        setAmount(0L);
    }

    /**
     * Source and tertiary default to "None", while primary and secondary default to empty.
     * Decimals is not touched and keeps its current value, which is 0 on a new object.
     */
    public void resetDefaults() {
        setEnabled(false);
        setPrimary("");
        setSecondary("");
        setDigitMode("(Auto) 5-Significant");
        setSource("None");
        setTertiary("None");
        // Called last, so the limit fields always end at their reset values after resetDefaults.
        resetLimits();
    }

    public String getSecondary() {
        return this.secondary;
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getTertiary() {
        return this.tertiary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }
}
