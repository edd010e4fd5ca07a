// Stand-in for the Persian (Jalali) calendar library's pattern formatter
// (jalali.JalaliPatternFormatter) that app.font.TimeFormatter uses; no registry here serves it.
// Only the members the app calls. The pattern letters follow SimpleDateFormat's: y year, M month
// (MMM and longer: its name), d day, E weekday name (EEEE: long form, shorter: three letters);
// every other character is copied as it is.
package jalali;

public class JalaliPatternFormatter {
    private static final String[] MONTHS = {"Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad", "Shahrivar",
            "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand"};
    // indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first)
    private static final String[] WEEKDAYS = {"Yekshanbeh", "Doshanbeh", "Seshanbeh", "Chaharshanbeh",
            "Panjshanbeh", "Jomeh", "Shanbeh"};
    private final String pattern;

    public JalaliPatternFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String format(JalaliCalendar cal) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); ) {
            char c = pattern.charAt(i);
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
            i += n;
            switch (c) {
                case 'y': out.append(n == 2 ? pad(cal.year % 100, 2) : pad(cal.year, n)); break;
                case 'M': out.append(n >= 4 ? MONTHS[cal.month - 1] : n == 3 ? MONTHS[cal.month - 1].substring(0, 3) : pad(cal.month, n)); break;
                case 'd': out.append(pad(cal.day, n)); break;
                case 'E': String w = WEEKDAYS[cal.dayOfWeek - 1]; out.append(n >= 4 ? w : w.substring(0, 3)); break;
                default: for (int k = 0; k < n; k++) out.append(c);
            }
        }
        return out.toString();
    }

    private static String pad(int value, int width) {
        StringBuilder s = new StringBuilder(String.valueOf(value));
        while (s.length() < width) s.insert(0, '0');
        return s.toString();
    }
}
