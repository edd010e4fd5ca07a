/*
 * Turns the current time into display strings for a chosen zone, in 24-hour or 12-hour form, as
 * Gregorian patterns or Jalali dates. It also computes the clock time at a fixed +hh:mm or -hh:mm
 * offset from UTC. getDateInZone is the shared step: it copies the zone's wall-clock fields into a
 * Calendar in the default zone, so SimpleDateFormat, which formats in the default zone, prints the
 * other zone's clock. The Jalali path maps a Gregorian pattern to its Jalali counterpart by
 * position in two parallel string-array resources.
 */
package app.font;

import android.content.Context;

import ir.sellario.cryptowake2.R;

import jalali.JalaliCalendar;
import jalali.JalaliPatternFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeFormatter {

    /**
     * Builds a Date whose default-zone reading equals the wall clock in zoneId: at 12:00 UTC,
     * "Asia/Tokyo" gives a Date that prints 21:00. An unknown id falls back to GMT, as
     * TimeZone.getTimeZone does.
     */
    private Date getDateInZone(String zoneId) {
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        Calendar cal = new GregorianCalendar(zone);
        Date trialTime = Calendar.getInstance().getTime();
        cal.setTimeInMillis(trialTime.getTime());
        Calendar gcal = Calendar.getInstance();
        gcal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        gcal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        gcal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE));
        gcal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        gcal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        gcal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        gcal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
        return gcal.getTime();
    }

    /**
     * Parses a 24-hour "H:mm" string and reformats it as 12-hour time plus an uppercased AM/PM
     * marker from the default locale.
     */
    public String [] formatTimeParts(String time){

        Date currentLocalTime = null;
        try {
            currentLocalTime = new SimpleDateFormat("H:mm").parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // h counts hours 1-12, so "13:05" gives {"1:05","PM"} and "12:30" gives {"12:30","PM"}.
        DateFormat date12 = new SimpleDateFormat("h:mm");
        String localTime12 = date12.format(currentLocalTime);

        DateFormat date_am_pm = new SimpleDateFormat("a");
        String am_pm = date_am_pm.format(currentLocalTime).toUpperCase();

        return new String[]{localTime12,am_pm};
    }


    /**
     * Calendar names other than JALALI and GREGORIAN give an empty string. The Jalali path does
     * not use timezone.
     */
    public String formatDate(String pattern, String timezone, String calendar, Context context){
        switch (calendar){
            case "JALALI":
                return toJalaliDate(pattern,context);

            case "GREGORIAN":
                return formatWithPattern(timezone,pattern);

            default: return "";
        }
    }

    public String formatWithPattern(String timezone, String pattern){
        DateFormat date = new SimpleDateFormat(pattern);
        String dateStr = date.format(getDateInZone(timezone));
        return dateStr;
    }

    /**
     * Finds the Gregorian pattern's position in date_styles_list_values and takes the same
     * position in the Jalali array, so the two resources must stay in the same order. An unmatched
     * pattern falls back to position 0 through indexOfItem.
     */
    public String toJalaliDate(String date_format_gregorian,Context context){
        String[] date_styles_list_values = context.getResources().getStringArray(R.array.date_styles_list_values);
        String[] date_styles_list_values_jalali =  context.getResources().getStringArray(R.array.date_styles_list_values_jalali);
        int pattern_index = AppUtils.indexOfItem(date_styles_list_values,date_format_gregorian);
        String pattern_jalali = date_styles_list_values_jalali[pattern_index];


        JalaliCalendar jcal = new JalaliCalendar();

        String jalali = new JalaliPatternFormatter(pattern_jalali).format(jcal);
        return jalali;
    }

    public String[] formatTime(String timezone, boolean withSeconds){
        String pattern;
        if(!withSeconds) pattern = "H:mm";
        else pattern = "H:mm:ss";
        // The second slot is a single space, keeping the two-element shape returned by
        // formatTimeAmPm.
        return new String[]{new SimpleDateFormat(pattern).format(getDateInZone(timezone))," "};
    }

    /**
     * At 21:05:09 with seconds, this gives {"9:05:09", "PM"}; the marker comes from the default
     * locale and is uppercased.
     */
    public String[] formatTimeAmPm(String timezone, boolean withSeconds){
        String pattern;
        if(!withSeconds) pattern = "h:mm";
        else pattern = "h:mm:ss";
        DateFormat clockFormat = new SimpleDateFormat(pattern);
        Date zoneTime = getDateInZone(timezone);
        String pattern_aa = "aa";
        DateFormat amPmFormat = new SimpleDateFormat(pattern_aa);
        return new String[]{clockFormat.format(zoneTime),amPmFormat.format(zoneTime).toUpperCase()};
    }

    /**
     * Packs every hour, minute, second and marker field into one colon-separated string. At
     * 21:05:09 in an English locale, it gives "21:09:21:9:05:5:09:9:PM".
     */
    public String formatAllTimeFields(String timezone) {
        return new SimpleDateFormat("HH:hh:H:h:mm:m:ss:s:aa").format(getDateInZone(timezone));
    }

    /**
     * Takes the current UTC hour and minute, adds an hour when DST is set, then adds or subtracts
     * the offset, carrying minutes and wrapping hours. At 22:50 UTC, "+05:30" gives 27:80, then
     * 28:20, then 4:20. The offset must be an optional sign followed by hh:mm, and a minus
     * anywhere makes it a subtraction.
     */
    public String[] convertTimeZoneOffset(String offset, boolean DST, boolean hasToFormat){
        String referenceTimeZone = "UTC";
        boolean add = true;
        if(offset.contains("-")) add = false;
        String offsetForSub;

        String referenceTime = formatTime(referenceTimeZone, false)[0]; //NO SECONDS
        String[] refTimeParts = referenceTime.split(":");
        int refTimeHour = Integer.parseInt(refTimeParts[0]);
        if(DST) refTimeHour++;
        int refTimeMinute = Integer.parseInt(refTimeParts[1]);

        // An offset with no sign counts as positive, and replace leaves it unchanged.
        if(add) offsetForSub = offset.replace("+","");
        else offsetForSub = offset.replace("-","");

        String[] offsetTimeParts = offsetForSub.split(":");
        int offsetHour = Integer.parseInt(offsetTimeParts[0]);
        int offsetMinute = Integer.parseInt(offsetTimeParts[1]);

        int convertedMinute;
        int convertedHour;

        if(add){
            convertedMinute = refTimeMinute + offsetMinute;
            convertedHour = refTimeHour + offsetHour;
            if(convertedMinute > 59){
                convertedMinute = convertedMinute - 60;
                convertedHour = convertedHour + 1;
            }

            if(convertedHour > 23){
                convertedHour = convertedHour - 24;
            }
        }
        else {
            convertedMinute = refTimeMinute - offsetMinute;
            convertedHour = refTimeHour - offsetHour;
            if(convertedMinute < 0){
                convertedMinute = convertedMinute + 60 ;
                convertedHour = convertedHour - 1;
            }

            if(convertedHour < 0){
                convertedHour = convertedHour + 24;
            }
        }

        String convertedMinuteString = String.valueOf(convertedMinute);
        // Minutes are padded to two digits but hours are not, so 4 hours 5 minutes becomes "4:05",
        // the H:mm form that formatTimeParts parses.
        if(convertedMinuteString.length() < 2) convertedMinuteString = "0" + convertedMinuteString;
        String convertedTime = String.valueOf(convertedHour) + ":" + convertedMinuteString;
        String [] finalTime = new String[2];

        // With formatting, the result becomes {"4:20", "AM"} through formatTimeParts; otherwise
        // the 24-hour string is returned with an empty second slot.
        if(hasToFormat) finalTime = formatTimeParts(convertedTime);
        else{
            finalTime[0] = convertedTime;
            finalTime[1] = "";
        }

        return finalTime;
    }

}
