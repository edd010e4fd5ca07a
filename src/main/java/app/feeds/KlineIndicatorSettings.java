/*
 * Settings for one feed row that add base and quote strings, interval, kind, unit, a maximum
 * count, a custom flag and a price alarm to IndicatorSettings. The constructor applies
 * resetDefaults, which ends with resetLimits. configureCustom is the other entry point: it turns a
 * row on with caller-supplied decimals, symbols and source, then clears its limits. Inherited
 * accessors only delegate to the superclass, including getDecimals.
 */
package app.feeds;

public class KlineIndicatorSettings extends IndicatorSettings {
    private boolean custom;
    private String base;
    private String quote;
    private String interval;
    private String kind;
    private String unit;
    /**
     * Boxed Long; resetLimits sets it to 0, so it is non-null after construction.
     */
    private Long maxCount;
    // price alarm of the row, set in the crypto editor: on, and the max/min prices ("" = none)
    private boolean alarm;
    private String alarmMax;
    private String alarmMin;

    public KlineIndicatorSettings() {
        resetDefaults();
    }

    public void setMaxCount(Long maxCount) {
        this.maxCount = maxCount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    @Override
    public String getDigitMode() {
        return super.getDigitMode();
    }

    @Override
    public int getDecimals() {
        return super.getDecimals();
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
     * Clears label, amount, maxCount and target; the alarm fields, symbols and interval are not
     * touched here.
     */
    public void resetLimits() {
        setLabel("");
        setAmount(0L);
        setMaxCount(0L);
        setTarget("NA");
    }

    /**
     * Defaults to a disabled, non-custom row with empty symbols, empty source, interval "30m",
     * kind "klines" and digit mode "(Auto) 3-Significant". Unit, decimals and the alarm fields are
     * not reset. On a new object they hold null, 0, false and null; on a later call they keep
     * their previous values.
     */
    public void resetDefaults() {
        setEnabled(false);
        setCustom(false);
        setBase("");
        setQuote("");
        setDigitMode("(Auto) 3-Significant");
        setSource("");
        setInterval("30m");
        setKind("klines");
        resetLimits();
    }

    /**
     * The arguments map in order to decimals, base, quote and source, so (2, "A", "B", "S")
     * enables the row with 2 decimals, base "A", quote "B" and source "S". The custom flag,
     * interval, kind, unit and alarm settings keep whatever they held, and the limits are cleared
     * last.
     */
    public void configureCustom(int i, String str, String str2, String str3) {
        setEnabled(true);
        setDecimals(i);
        setBase(str);
        setQuote(str2);
        setSource(str3);
        resetLimits();
    }

    public String getInterval() {
        return this.interval;
    }

    public Long getMaxCount() {
        return this.maxCount;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getKind() {
        return this.kind;
    }

    public String getBase() {
        return this.base;
    }

    public String getQuote() {
        return this.quote;
    }

    public boolean isCustom() {
        return this.custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public boolean isAlarm() {
        return this.alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public String getAlarmMax() {
        return this.alarmMax;
    }

    public void setAlarmMax(String alarmMax) {
        this.alarmMax = alarmMax;
    }

    public String getAlarmMin() {
        return this.alarmMin;
    }

    public void setAlarmMin(String alarmMin) {
        this.alarmMin = alarmMin;
    }
}
