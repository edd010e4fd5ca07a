// Stand-in for the Persian (Jalali) calendar library that app.font.TimeFormatter uses
// (jalali.JalaliCalendar); no registry here serves it. Only the members the app calls:
// new JalaliCalendar() holds today's date converted from the Gregorian calendar.
package jalali;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class JalaliCalendar {
    final int year, month, day;
    /** Calendar.DAY_OF_WEEK of the date (SUNDAY = 1 .. SATURDAY = 7). */
    final int dayOfWeek;

    public JalaliCalendar() {
        this(new GregorianCalendar());
    }

    JalaliCalendar(Calendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR), gm = gregorian.get(Calendar.MONTH) + 1, gd = gregorian.get(Calendar.DAY_OF_MONTH);
        // days since the Jalali epoch, counted through the Gregorian leap-year rules
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        // 33-year cycles of 12053 days, then 4-year runs of 1461 days
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // the first six months have 31 days, the next five 30, the last 29 or 30
        year = jy;
        month = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        dayOfWeek = gregorian.get(Calendar.DAY_OF_WEEK);
    }
}
