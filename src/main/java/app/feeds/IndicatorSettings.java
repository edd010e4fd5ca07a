package app.feeds;

/**
 * Base for indicator settings. Fields start at Java defaults (0, false, null); each subclass
 * constructor calls its own resetDefaults to fill them.
 */
public class IndicatorSettings {
    private int decimals;
    private boolean enabled;
    private String digitMode;
    private String source;
    private String target;
    private String label;
    /**
     * Boxed, so it stays null until set; the subclass resets set it to 0.
     */
    private Long amount;

    public String getDigitMode() {
        return this.digitMode;
    }

    public int getDecimals() {
        return this.decimals;
    }

    public Long getAmount() {
        return this.amount;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTarget() {
        return this.target;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDigitMode(String str) {
        this.digitMode = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setDecimals(int i) {
        this.decimals = i;
    }

    public void setAmount(Long l) {
        this.amount = l;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setTarget(String str) {
        this.target = str;
    }

    public void setSource(String str) {
        this.source = str;
    }
}
