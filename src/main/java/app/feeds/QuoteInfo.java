/*
 * Holds text fields for a quote, two label templates expanded through a CurrencyFormatter, and a
 * timestamp that is turned into a display time when it is set. getTime returns null until
 * setTimestamp has run. Each translate call returns "ERR" until its label has been set.
 */
package app.feeds;

import app.font.CurrencyFormatter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuoteInfo {
    private String title;
    private String labelA;
    private String labelB;
    private String subtitle;
    private String note;
    private String footer;
    private String hint;
    private String extra;
    private String timestamp;
    private String time;
    private CurrencyFormatter decoder = new CurrencyFormatter();

    public String getTitle() {
        return this.title;
    }


    /**
     * The null check guards only the template; a non-null template and the argument go to
     * formatString with the flag true.
     */
    public String translateLabelB(String str) {
        String str2 = this.labelB;
        if (str2 != null) {
            return this.decoder.formatString(str2, str, true);
        }
        return "ERR";
    }

    public String translateLabelA(String str) {
        String str2 = this.labelA;
        if (str2 != null) {
            return this.decoder.formatString(str2, str, true);
        }
        return "ERR";
    }

    public String getTime() {
        return this.time;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLabelB(String labelB) {
        this.labelB = labelB;
    }

    public void setLabelA(String labelA) {
        this.labelA = labelA;
    }

    /**
     * Treats the text as epoch seconds and multiplies by 1000 to get milliseconds. It then formats
     * unpadded hours in the default time zone, so "3600" gives "1:00" when that zone is UTC. A
     * non-numeric or null value throws NumberFormatException after timestamp has been stored,
     * leaving time unchanged.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        Date date = new Date(Long.parseLong(this.timestamp) * 1000);
        this.time = new SimpleDateFormat("H:mm").format(date);
    }
}
