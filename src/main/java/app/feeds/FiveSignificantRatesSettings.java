package app.feeds;

public class FiveSignificantRatesSettings extends IndicatorSettings {
    private String primary;
    private String secondary;
    private String tertiary;

    /**
     * The constructor resets, so source and tertiary start as "None", primary and secondary as
     * empty, and target as "NA".
     */
    public FiveSignificantRatesSettings() {
        resetDefaults();
    }

    /**
     * The overrides below only forward to IndicatorSettings.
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
     * Unlike FiveSignificantSettings, this sets target to "NA" and there are no high, low or close
     * fields.
     */
    public void resetLimits() {
        setTarget("NA");
        setLabel("");
        setAmount(0L);
    }

    /**
     * Decimals survives a reset; only the fields set here and in resetLimits change.
     */
    public void resetDefaults() {
        setEnabled(false);
        setPrimary("");
        setSecondary("");
        setDigitMode("(Auto) 5-Significant");
        setSource("None");
        setTertiary("None");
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

    public void setSecondary(String str) {
        this.secondary = str;
    }

    public void setPrimary(String str) {
        this.primary = str;
    }

    public void setTertiary(String str) {
        this.tertiary = str;
    }
}
