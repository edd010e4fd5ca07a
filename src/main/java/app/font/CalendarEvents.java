/*
 * Reads upcoming events from the device calendar and turns them into QueryParams rows.
 * queryUpcomingEvents checks calendar read permission and queries events that start after now and
 * before now plus offsetDays. It copies selected columns into parallel lists and drops later rows
 * that repeat an earlier title, start and end. It then caps the result at
 * SettingsStore.eventsMaxRows and reuses QueryParams fields to carry the event data.
 */
package app.font;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Collections;

import app.feeds.QueryParams;
import app.settings.SettingsStore;

public class CalendarEvents {



    ///// QUERY A CALENDAR FOR INCOMING EVENTS /////////////////////////////////////

    public static QueryParams[] queryUpcomingEvents(Context context, int offsetDays) {

        // Missing permission returns null, while no calendar provider returns an empty array, so
        // callers can tell the two apart.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Example: offsetDays 7 gives now + 604,800,000 ms. The long literal keeps the
        // multiplication from overflowing int.
        long endWeek =  now + offsetDays * 86400000L;
        Uri uri = CalendarContract.Events.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // This order fixes the indexes read below (0 id, 1 title, 3 start, 4 end, 6 and 7 colours,
        // 8 all-day), so reordering it breaks those reads.
        String[] eventCursorParams = {
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.CALENDAR_COLOR,
                CalendarContract.Events.EVENT_COLOR,
                CalendarContract.Events.ALL_DAY

        };

        // Both bounds are strict, so an event starting exactly now is left out. Rows come back
        // sorted by start, and the returned array keeps that order.
        @SuppressLint("MissingPermission") Cursor cur = cr.query(uri, eventCursorParams, "dtstart > " + now + " and " + "dtstart < " + endWeek, null, "dtstart ASC");
        // no calendar provider: no events
        if (cur == null) return new QueryParams[0];
        // With no rows, getCount is 0 and the loop below never reads. Otherwise it reads the
        // current row and then advances once per row.
        cur.moveToFirst();

        // fetching calendars name
        ArrayList<Integer> IDS = new ArrayList<>(); //0 - id
        // The seven lists stay parallel: index k in each describes the same event, so every add
        // and remove must touch all of them.
        ArrayList<String> NAME = new ArrayList<>(); //1 - name
        ArrayList<Long> BEGIN = new ArrayList<>(); //3 - Milis
        ArrayList<Long> END = new ArrayList<>(); //4 - Milis
        ArrayList<Integer> CAL_COLOR = new ArrayList<>(); //6 - int color
        ArrayList<Integer> EVE_COLOR = new ArrayList<>(); //7 - int color
        ArrayList<Integer> PERIOD = new ArrayList<>(); //8 - all day



        IDS.clear();
        NAME.clear();
        BEGIN.clear();
        END.clear();
        CAL_COLOR.clear();
        EVE_COLOR.clear();
        PERIOD.clear();


        for (int i = 0; i < cur.getCount(); i++) {

            IDS.add(cur.getInt(0));
            NAME.add(cur.isNull(1) ? "" : cur.getString(1)); // an untitled event has a null title
            BEGIN.add(cur.getLong(3));
            END.add(cur.getLong(4));
            CAL_COLOR.add(cur.getInt(6));
            EVE_COLOR.add(cur.getInt(7));
            PERIOD.add(cur.getInt(8));

            cur.moveToNext();
        }

        // Mark later duplicates (same title, start and end)
        ArrayList<Integer> excludeIndexes = new ArrayList<>();
        // i runs one ahead, so i-1 is the index of s and the inner loop scans only later rows.
        // Example: titles A, B, A where rows 0 and 2 share start and end give excludeIndexes [2],
        // which keeps the first copy.
        int i = 0;
        for (String s: NAME) {
            i++;
            for (int j = i; j < NAME.size(); j++)
                if(s.equals(NAME.get(j))){

                    // The contains check stores an index only once: with three identical rows, 1
                    // and 2 are each marked once.
                    if (BEGIN.get(i-1).equals(BEGIN.get(j)) && END.get(i-1).equals(END.get(j)) && !excludeIndexes.contains(j)){
                        excludeIndexes.add(j);
                    }

                }

        }

        //REMOVE EXCLUDED INDEXES (highest first, so earlier removals don't shift the rest)
        Collections.sort(excludeIndexes);
        for (int x = excludeIndexes.size()-1; x >= 0;  x--) {

            IDS.remove((int) excludeIndexes.get(x));
            NAME.remove((int) excludeIndexes.get(x));
            BEGIN.remove((int) excludeIndexes.get(x));
            END.remove((int) excludeIndexes.get(x));
            CAL_COLOR.remove((int) excludeIndexes.get(x));
            EVE_COLOR.remove((int) excludeIndexes.get(x));
            PERIOD.remove((int) excludeIndexes.get(x));

        }


        //Create the array to return
        QueryParams[] eventsList; //Limited by Settings
        // The array length is the smaller of the deduplicated count and the limit. With 7 events
        // and a limit of 5 there are 5 slots, and the break at k = 5 stops before writing past
        // them.
        if(NAME.size() < SettingsStore.eventsMaxRows){
            eventsList = new QueryParams[NAME.size()];
        } else {
            eventsList = new QueryParams[SettingsStore.eventsMaxRows];
        }

        for (int k = 0; k < NAME.size(); k++) {
            if(k >= SettingsStore.eventsMaxRows)break;

            QueryParams line = new QueryParams();

            // Field mapping: limit is the calendar id, symbol the title, since and until the start
            // and end millis, precision the calendar colour, offset the event colour and period
            // the all-day flag.
            line.setLimit(IDS.get(k));
            line.setSymbol(NAME.get(k));
            line.setSince(BEGIN.get(k));
            line.setUntil(END.get(k));
            line.setPrecision(CAL_COLOR.get(k));
            line.setOffset(EVE_COLOR.get(k));
            line.setPeriod(PERIOD.get(k));

            eventsList[k] = line;
        }

        if(cur !=null) {
            cur.close();
        }
        return eventsList;
    }


}
