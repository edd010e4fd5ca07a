package app.feeds;

public class FiveSignificantSettings extends IndicatorSettings {
    private String primary;
    private String secondary;
    private String tertiary;
    private String highValue;
    private String lowValue;
    private String closeValue;

    /**
     * After construction target is still null, because this class never sets it, and decimals is
     * 0.
     */
    public FiveSignificantSettings() {
        resetDefaults();
    }

    public void setCloseValue(String str) {
        this.closeValue = str;
    }

    public void setTertiary(String str) {
        this.tertiary = str;
    }

    /**
     * The overrides below only delegate to the base class; the target accessors are inherited
     * unchanged.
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
    public void setSource(String str) {
        super.setSource(str);
    }

    /**
     * High, low and close reset to the text "NA", not null; label becomes empty and amount 0.
     */
    public void resetLimits() {
        setHighValue("NA");
        setLowValue("NA");
        setCloseValue("NA");
        setLabel("");
        setAmount(0L);
    }

    /**
     * Source and tertiary default to the word "None" rather than an empty string, unlike primary
     * and secondary. Decimals keeps its previous value.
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

    public void setSecondary(String str) {
        this.secondary = str;
    }

    public void setPrimary(String str) {
        this.primary = str;
    }

    public void setHighValue(String str) {
        this.highValue = str;
    }

    public void setLowValue(String str) {
        this.lowValue = str;
    }
}
