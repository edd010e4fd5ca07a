/*
 * Turns touches and alarm item commands into clock-app intents, preference writes and listener
 * reports. rebuildAlarms parses each stored entry into an AlarmItemView, and the add icon appends
 * a blank item in CREATE mode. Each item's CREATE or DISMISS command goes through
 * handleAlarmCommand, which fires an AlarmClock intent and then adds or removes the matching
 * entry. SettingsStore.alarmsList is changed in memory first, and then the whole list is saved
 * again. rebuildAlarms must run before addAlarmView, and a listener must be set before any touch
 * or edit-mode change, because both are used without null checks.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.AlarmClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.font.ColorUtils;
import app.font.FontLoader;
import app.settings.SettingsStore;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;

/**
 * Widget that lists saved alarms as AlarmItemViews, with an add icon. It reports gestures and edit
 * mode under "WIDGET_ALARMS". Alarms are kept in SettingsStore.alarmsList and stored as JSON under
 * "Map_Alarms_List".
 */
public class Custom_Alarm_View_Cluster extends LinearLayout implements View.OnClickListener {

    /**
     * Null until the first rebuildAlarms, which creates it again on every call. The apply methods
     * check for null, but addAlarmView does not.
     */
    ArrayList<AlarmItemView> alarmViews;
    private View rootView;
    private LinearLayout alarmContainer;
    private ImageView addIcon;
    private TextView sizeFixerView;
    private Context context;

    private static String alarmTagPrefix = "ALARM";
    /**
     * Every report from this class passes widgetKey as requester and "" as extraValue.
     */
    ButtonPressedListener buttonListener;
    private final String widgetKey = "WIDGET_ALARMS";
    private String logTag;
    /**
     * Stored only. Its effect comes through rebuildAlarms, which builds no items when the mode is
     * read-only.
     */
    private boolean readOnly;
    /**
     * Set by a long press and cleared on the next ACTION_DOWN, so the click that ends a long press
     * on the add icon does not add an alarm.
     */
    private boolean longPressed = false;
    final GestureDetector gestureDetector;


    public Custom_Alarm_View_Cluster(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Receives events from onInterceptTouchEvent, so it also sees touches that land on child
        // views.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.e(logTag, "DoubleTap detected");
                buttonListener.onButtonPressed(widgetKey, "DOUBLE_TAP", "");
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.e(logTag, "Longpress detected");
                buttonListener.onButtonPressed(widgetKey, "LONG_PRESS", "");
                longPressed = true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.e(logTag, "SingleTapUp detected");
                buttonListener.onButtonPressed(widgetKey, "SINGLE_TAP", "");
                return super.onSingleTapUp(e);
            }

            // The larger axis of travel decides the direction. For example, diffX 200 and diffY 50
            // counts as horizontal, and with both SettingsStore thresholds passed, a positive
            // diffX reports SWIPE_RIGHT.
            @Override
            public boolean onFling(final MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    if (e2 != null) {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();
                        if (Math.abs(diffX) > Math.abs(diffY)) {
                            if (Math.abs(diffX) > SettingsStore.swipeThreshold && Math.abs(velocityX) > SettingsStore.swipeVelocityThreshold) {
                                if (diffX > 0) {
                                    Log.d(logTag, "TOUCH: onFling SwipeRight WIDGET_ALARMS →");
                                    buttonListener.onButtonPressed(widgetKey, "SWIPE_RIGHT", "");
                                } else {
                                    Log.d(logTag, "TOUCH: onFling SwipeLeft WIDGET_ALARMS ←");
                                    buttonListener.onButtonPressed(widgetKey, "SWIPE_LEFT", "");
                                }
                            } else {
                                // A short or slow horizontal fling reports nothing, while a short
                                // or slow vertical one is reported as SINGLE_TAP below.
                                return false;
                            }
                        } else {
                            if (Math.abs(diffY) > SettingsStore.swipeThreshold && Math.abs(velocityY) > SettingsStore.swipeVelocityThreshold) {
                                if (diffY > 0) {
                                    Log.d(logTag, "TOUCH: onFling SwipeDown WIDGET_ALARMS ↓");
                                    buttonListener.onButtonPressed(widgetKey, "SWIPE_DOWN", "");
                                } else {
                                    Log.d(logTag, "TOUCH: onFling SwipeUp WIDGET_ALARMS ↑");
                                    buttonListener.onButtonPressed(widgetKey, "SWIPE_UP", "");
                                }
                            } else {
                                buttonListener.onButtonPressed(widgetKey, "SINGLE_TAP", "");
                            }
                        }
                    }

                } catch (IllegalArgumentException ex) {
                }
                // Always false, whether or not a swipe was reported.
                return false;
            }
        });
        initViews(context);
    }

    private void createAlarm(int hours, int minutes, String des) {
        // Same key as AlarmClock.EXTRA_MESSAGE, used by the dismiss intent in handleAlarmCommand.
        final String EXTRA_MESSAGE = "android.intent.extra.alarm.MESSAGE";
        String descrip = "";
        Intent NewAlarm = null;
        // An empty description is sent to the clock app as "By CryptoWake", but saveAlarm stores
        // the original empty string.
        switch (des) {
            case "":
                descrip = "By CryptoWake";
                break;
            default:
                descrip = des;
                break;
        }
        NewAlarm = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, hours)
                .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                .putExtra(EXTRA_MESSAGE, descrip)
                .putExtra(AlarmClock.EXTRA_VIBRATE, SettingsStore.alarmVibrate)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(NewAlarm);
        // Saved right after the intent is sent. If startActivity throws, for example when no app
        // handles the action, nothing is saved.
        saveAlarm(hours, minutes, des);
    }

    private void saveAlarm(int hr, int mn, String des) {
        String time1 = String.valueOf(hr);
        String time2 = String.valueOf(mn);
        // Pads to two digits, so 7, 5 and "" give "07|05|". removeAlarm builds the same form to
        // find entries.
        if (time1.length() < 2) time1 = "0" + time1;
        if (time2.length() < 2) time2 = "0" + time2;
        String alarmTemp = time1 + "|" + time2 + "|" + des;
        // Duplicates are allowed. The whole list is written as JSON each time, and apply() writes
        // it in the background.
        SettingsStore.alarmsList.add(alarmTemp);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Map_Alarms_List", new Gson().toJson(SettingsStore.alarmsList));
        editor.apply();
    }

    /**
     * true hides the add icon and size fixer with GONE and reports EXTEND. false shows them and
     * reports RETURN.
     */
    private void setEditingMode(boolean isExtended) {
        Log.d("ALARMWIDGET", "Edit mode:" + isExtended);
        buttonListener.onButtonPressed(widgetKey, isExtended? "EXTEND" : "RETURN", "");
        if(!isExtended) {
            addIcon.setVisibility(View.VISIBLE);
            sizeFixerView.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
            sizeFixerView.setVisibility(View.GONE);
        }
    }

    private void removeAlarm(int hr, int mn, String des) {
        String time1 = String.valueOf(hr);
        String time2 = String.valueOf(mn);
        if (time1.length() < 2) time1 = "0" + time1;
        if (time2.length() < 2) time2 = "0" + time2;
        String alarmTemp = time1 + "|" + time2 + "|" + des;
        // -1 marks "not found". With duplicates, the last match is the one removed, so only one
        // copy goes.
        int x = -1;
        for (int i = 0; i < SettingsStore.alarmsList.size(); i++) {
            String temp = SettingsStore.alarmsList.get(i);
            if (temp.equals(alarmTemp)) {
                x = i;
            }
        }
        // Nothing is written when no entry matches, and the in-memory list is also left as it was.
        if (x != -1) {
            SettingsStore.alarmsList.remove(x);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Map_Alarms_List", new Gson().toJson(SettingsStore.alarmsList));
            editor.apply();
        }
    }

    private void initViews(Context context) {
        logTag = getClass().getSimpleName();
        // Inflating with this as the parent attaches the layout here, so the lookups below find
        // its views.
        rootView = inflate(context, R.layout.custom_alarm_parent, this);
        alarmContainer = rootView.findViewById(R.id.custom_view_holder);
        this.context = context;
        addIcon = rootView.findViewById(R.id.ic_add_alarm);
        sizeFixerView = rootView.findViewById(R.id.icons_size_fixer);

        addIcon.setOnClickListener(this);
        sizeFixerView.setOnClickListener(this);
    }

    /**
     * Adds an empty item in CREATE mode, using the current SettingsStore style, and focuses its
     * hour field. Its command reaches createAlarm only through handleAlarmCommand.
     */
    public void addAlarmView(){
        AlarmItemView alarmItemView = new AlarmItemView(context);
        alarmItemView.setEditingEventListener(inEditingMode -> {
            setEditingMode(inEditingMode);
        });

        alarmItemView.setmAlarmCommandListenerListener((command, hours, minutes, description) -> {
            handleAlarmCommand(command, hours, minutes, description);
        });

        alarmItemView.applyStyle(
                SettingsStore.alarmFont,
                SettingsStore.alarmSize,
                SettingsStore.alarmColor,
                SettingsStore.shadowsColor,
                SettingsStore.shadowsDistance,
                SettingsStore.shadowsRadius);
        alarmItemView.setClickable(true);
        alarmItemView.setMode("CREATE");
        alarmItemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        alarmViews.add(alarmItemView);
        alarmContainer.addView(alarmItemView);
        alarmContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        YoYo.with(Techniques.SlideInUp).duration(600).playOn(alarmItemView);
        alarmItemView.focusHour();
    }

    private void handleAlarmCommand (String command, int hours, int minutes, String description) {
        // Commands other than DISMISS and CREATE are ignored.
        switch (command){
            case "DISMISS":
                // ACTION_DISMISS_ALARM exists only from API 23. On older devices nothing is sent
                // and the stored entry stays.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent DismissIntent = new Intent(AlarmClock.ACTION_DISMISS_ALARM)
                            .putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_TIME)
                            .putExtra(AlarmClock.EXTRA_HOUR, hours)
                            .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
                            .putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                            .putExtra(AlarmClock.EXTRA_MESSAGE, description.equals("") ? "By CryptoWake" : description)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(DismissIntent);
                    // Passes the raw description, so an empty one matches the stored "HH|MM|"
                    // entry.
                    removeAlarm(hours, minutes, description);
                }
                break;
            case "CREATE":
                createAlarm(hours, minutes, description);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_add_alarm:
            case R.id.icons_size_fixer:
                // Adding is blocked right after a long press, while alarms are locked, or while
                // settings are open.
                if (!longPressed && !SettingsStore.alarmsLocked && !SettingsStore.settingsOpen) {
                    addAlarmView();
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector and this view's own onTouchEvent see every event here, before any child
        // gets it.
        gestureDetector.onTouchEvent(event);
        onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d(logTag, "Touch:DOWN");
                buttonListener.onButtonPressed(widgetKey, "ACTION_DOWN", "");
                longPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                Log.d(logTag, "Touch:UP");
                buttonListener.onButtonPressed(widgetKey, "ACTION_UP", "");
                break;
        }
        // Never intercepts, so children such as the add icon and alarm items still get their
        // touches.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void applyColor(int sColor) {
        // The icons get a shade computed by ColorUtils.shadeByName, while each item gets the raw
        // color and applies it itself.
        int color = ColorUtils.shadeByName(sColor, 3, "BLACK");
            addIcon.setColorFilter(color);
            sizeFixerView.setTextColor(color);
        if(alarmViews != null){
            for (AlarmItemView alarmView : alarmViews) {
                alarmView.setColor(sColor);
            }
        }
    }

    public void applyFont(String font) {
        Typeface typeface = new FontLoader().loadTypeface(context, font);
        sizeFixerView.setTypeface(typeface);
        if(alarmViews != null) {
            for (AlarmItemView alarmView : alarmViews) {
                alarmView.setFont(font);
            }
        }
    }

    public void setButtonPressedEventListener(ButtonPressedListener listener) {
        buttonListener = listener;
    }

    public void applyTextSize(int spSize){
        sizeFixerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
        if(alarmViews != null) {
            for (AlarmItemView alarmView : alarmViews) {
                alarmView.setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, spSize);
            }
        }
    }

    /**
     * Replaces alarmViews with a new list but adds to alarmContainer without removing its current
     * children.
     */
    public void rebuildAlarms(String font, int size, int color, int shadowColor, int shadowOffset, int shadowSize, boolean readOnlyMode){
        Log.d("SETSIZE", "3:" + size);
        readOnly = readOnlyMode;

        Typeface typeface = new FontLoader().loadTypeface(context, font);
        sizeFixerView.setTypeface(typeface);

        int displayColorAddIcon = ColorUtils.shadeByName(color, 3, "BLACK");
        addIcon.setColorFilter(displayColorAddIcon);
        sizeFixerView.setTextColor(displayColorAddIcon);
        sizeFixerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        sizeFixerView.setShadowLayer(shadowSize, shadowOffset, shadowOffset, shadowColor);

        alarmViews = new ArrayList<>();
        // A null or empty list, or read-only mode, builds no items, leaving alarmViews empty but
        // not null.
        if(SettingsStore.alarmsList != null && SettingsStore.alarmsList.size() > 0 && !readOnlyMode) {
            for (int i = 0; i < SettingsStore.alarmsList.size(); i++) {
                AlarmItemView alarmItemView = new AlarmItemView(context);
                alarmItemView.setEditingEventListener(inEditingMode -> {
                    setEditingMode(inEditingMode);
                });

                alarmItemView.setmAlarmCommandListenerListener((command, hours, minutes, description) -> {
                    handleAlarmCommand(command, hours, minutes, description);
                });
                alarmItemView.applyStyle(
                        font,
                        size,
                        color,
                        shadowColor,
                        shadowOffset,
                        shadowSize);
                String resultAlarm = SettingsStore.alarmsList.get(i);
                String alarmRaw = SettingsStore.alarmsList.get(i);
                // "07|05|Wake" splits into 07, 05 and Wake. "07|05|" gives two parts, because
                // split drops trailing empty strings, so des stays "". A description containing
                // "|" or ",,," keeps only its first piece.
                resultAlarm = resultAlarm.replace("|", ",,,");
                String alarmComponents[] = resultAlarm.split(",,,");

                String hr = alarmComponents[0];
                String mn = alarmComponents[1];
                String des = "";
                if (alarmComponents.length > 2) {
                    des = alarmComponents[2];
                }
                alarmItemView.setAlarmData(hr, mn, des);
                // extraValue is the item's index in alarmsList. The tag is "ALARM_" plus the
                // stored entry unchanged.
                alarmItemView.extraValue = i;
                alarmItemView.setTag(alarmTagPrefix + "_" + alarmRaw);
                alarmItemView.setClickable(true);
                alarmItemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                alarmContainer.addView(alarmItemView);
                alarmContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                alarmViews.add(alarmItemView);
            }
        }
    }

    /**
     * Uses INVISIBLE, which keeps the icons' space in the layout, unlike the GONE used by
     * setEditingMode.
     */
    public void setIconsVisible(boolean visible){
        if(visible) {
            addIcon.setVisibility(View.VISIBLE);
            sizeFixerView.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.INVISIBLE);
            sizeFixerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 1 hides the icons and 2 shows them. Any other value leaves them as they are.
     */
    public void setIconsState(int state) {
        switch (state){
            case 1:
                setIconsVisible(false);
                break;
            case 2:
                setIconsVisible(true);
                break;
        }
    }

    public interface ButtonPressedListener {
        /**
         * what is one of the gesture names, ACTION_DOWN, ACTION_UP, EXTEND or RETURN. requester is
         * always WIDGET_ALARMS here.
         */
        void onButtonPressed(String requester, String what, String extraValue);
    }
}
