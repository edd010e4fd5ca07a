/*
 * Settings for one indicator that add primary and secondary strings to IndicatorSettings, with
 * defaults set by the constructor through resetDefaults. The inherited accessors are overridden
 * only to delegate to the superclass unchanged.
 */
package app.feeds;

public class FourSignificantSettings extends IndicatorSettings {
    private String primary;
    private String secondary;

    public FourSignificantSettings() {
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
     * Resets target to "NA", label to empty and amount to 0, leaving the other fields untouched.
     */
    public void resetLimits() {
        setTarget("NA");
        setLabel("");
        setAmount(0L);
    }

    /**
     * Unlike the five-significant settings, source defaults to an empty string rather than "None",
     * and there is no tertiary field. Digit mode becomes "(Auto) 4-Significant".
     */
    public void resetDefaults() {
        setEnabled(false);
        setPrimary("");
        setSecondary("");
        setDigitMode("(Auto) 4-Significant");
        setSource("");
        // Runs last so the limits end at their reset values; decimals keeps its current value,
        // which is 0 on a new object.
        resetLimits();
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getSecondary() {
        return this.secondary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
