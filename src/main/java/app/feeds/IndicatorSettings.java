/*
 * Base holder for the fields every indicator settings class shares: the enable flag, decimals,
 * digit mode, source, target, label and amount. It has no defaults of its own, so on construction
 * decimals is 0, enabled is false and the object fields are null until a subclass reset method
 * sets them.
 */
package app.feeds;

public class IndicatorSettings {
    private int decimals;
    private boolean enabled;
    private String digitMode;
    private String source;
    private String target;
    private String label;
    /**
     * Boxed Long, so it can be null; the subclass reset methods set it to 0.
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

    public void setDigitMode(String digitMode) {
        this.digitMode = digitMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
