/*
 * Settings for one indicator that extend IndicatorSettings with three extra strings and with high,
 * low and close values kept as strings. The constructor applies defaults through resetDefaults,
 * which finishes with resetLimits. Inherited accessors are overridden only to delegate to the
 * superclass. Unlike the sibling settings classes, neither reset method here sets target, so
 * target keeps IndicatorSettings' null default.
 */
package app.feeds;

public class FiveSignificantSettings extends IndicatorSettings {
    private String primary;
    private String secondary;
    private String tertiary;
    /**
     * The price values are held as text, with "NA" as their reset value.
     */
    private String highValue;
    private String lowValue;
    private String closeValue;

    public FiveSignificantSettings() {
        resetDefaults();
    }

    public void setCloseValue(String closeValue) {
        this.closeValue = closeValue;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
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
    public void setSource(String source) {
        super.setSource(source);
    }

    /**
     * Resets the three price strings to "NA" together with label and amount; primary, secondary,
     * tertiary, source and enabled are left alone.
     */
    public void resetLimits() {
        setHighValue("NA");
        setLowValue("NA");
        setCloseValue("NA");
        setLabel("");
        setAmount(0L);
    }

    /**
     * Source and tertiary default to "None", and primary and secondary to empty. Decimals keeps
     * its current value, which is 0 on a new object.
     */
    public void resetDefaults() {
        setEnabled(false);
        setPrimary("");
        setSecondary("");
        setDigitMode("(Auto) 5-Significant");
        setSource("None");
        setTertiary("None");
        // Called last, so the limit fields end at their reset values.
        resetLimits();
    }

    public String getSecondary() {
        return this.secondary;
    }

    public String getPrimary() {
        return this.primary;
    }

    public String getHighValue() {
        return this.highValue;
    }

    public String getLowValue() {
        return this.lowValue;
    }

    public String getCloseValue() {
        return this.closeValue;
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

    public void setHighValue(String highValue) {
        this.highValue = highValue;
    }

    public void setLowValue(String lowValue) {
        this.lowValue = lowValue;
    }
}
