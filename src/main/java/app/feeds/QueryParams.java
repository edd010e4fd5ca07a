/*
 * Mutable bag of query values: a symbol, since and until bounds held as nullable boxed Longs, and
 * int limit, precision, offset and period values that default to 0.
 */
package app.feeds;

public class QueryParams {
    private int limit;
    private String symbol;
    /**
     * Boxed, so an unset bound stays null rather than 0; callers must check for null before
     * unboxing.
     */
    private Long since;
    private Long until;
    private int precision;
    private int offset;
    private int period;


    public int getPeriod() {
        return this.period;
    }

    public int getPrecision() {
        return this.precision;
    }

    public Long getUntil() {
        return this.until;
    }

    public int getOffset() {
        return this.offset;
    }

    public Long getSince() {
        return this.since;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUntil(Long until) {
        this.until = until;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSince(Long since) {
        this.since = since;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
