/*
 * Renders one alarm row (hour digits, separator, minute digits, optional label, and icons) and
 * drives it through three string modes: normal display, remove confirmation and create/edit.
 * setMode is the hub. It switches input types, text size, icons, text watchers and key listeners,
 * and timers on one shared Handler. In create mode the watchers auto-advance focus from hour to
 * minute to label and keep restarting a 15-second removal timer. saveAlarm and dismiss report
 * results through AlarmCommandListener, and editing state is reported through
 * EditingEventListener. Callers are expected to set both listeners and then call applyStyle, which
 * fixes the base text size and enters normal mode.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.sellario.cryptowake2.R;

import app.font.FontLoader;
import com.google.gson.Gson;

public class AlarmItemView extends LinearLayout implements View.OnClickListener {
    private static final String NORMAL_MODE = "NORMAL";
    private static final String REMOVE_MODE = "REMOVE";
    private static final String CREATE_MODE = "CREATE";
    private ImageView alarmIcon;
    private ImageView labelIcon;
    private ImageView okIcon;
    private EditText hourInput;
    private EditText labelInput;
    private EditText minuteInput;
    private TextView hourDots;
    /**
     * Single handler shared by the REMOVE-mode revert timer and the CREATE-mode auto-removal
     * timer; every mode switch, and dismiss, clears all of its pending callbacks before anything
     * new is posted.
     */
    private Handler handler;
    private Gson editState;
    private String className;
    /**
     * Holds one of the three mode constants; it is null until the first setMode, and onClick and
     * resetAutoDismiss dereference it, so setMode (via applyStyle) must run before the user can
     * interact.
     */
    private String mode;
    private ViewGroup alarmsFrame;
    public int extraValue;
    /**
     * Stays null until saveAlarm or setAlarmData stores a value; dismiss treats a non-null label
     * as the sign that there is a stored alarm worth reporting.
     */
    private String label;
    private int hour;
    private int minute;
    private Context context;
    EditingEventListener mEditingListener;
    AlarmCommandListener mAlarmCommandListener;
    /**
     * Base text size stored by applyStyle; setMode uses it unchanged in NORMAL and adds 5 in
     * REMOVE and CREATE, e.g. 20 becomes 25.
     */
    private int textSize;

    public interface EditingEventListener {
        void onEditingChanged (boolean isEditMode);
    }

    public interface AlarmCommandListener {
        void onAlarmCommand (String command, int hour, int minute, String label);
    }

    /**
     * saveAlarm and dismiss call this listener without a null check, so it must be set before an
     * alarm is saved or a labelled alarm is dismissed.
     */
    public void setmAlarmCommandListenerListener(AlarmCommandListener listener){
        mAlarmCommandListener = listener;
    }

    /**
     * setMode, both key handlers, removeSelf and resetAutoDismiss call this listener unguarded, so
     * it must be set before the first setMode, including the one inside applyStyle.
     */
    public void setEditingEventListener (EditingEventListener listener) {
        mEditingListener = listener;
    }

    public AlarmItemView(Context context) {
        super(context);
        init(context);
    }

    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void init(Context context) {
        className = getClass().getSimpleName();

        // Inflates into this LinearLayout, so the returned view is this object and both lookup
        // styles below search the same children.
        View layout = inflate(context, ir.sellario.cryptowake2.R.layout.custom_alarm_child, this);
        this.context = context;
        editState = new Gson();
        handler = new Handler();

        alarmsFrame = layout.findViewById(ir.sellario.cryptowake2.R.id.aod_alarms_frame);
        alarmIcon = layout.findViewById(ir.sellario.cryptowake2.R.id.icon_alarm);
        labelIcon = layout.findViewById(ir.sellario.cryptowake2.R.id.icon_label);
        okIcon = layout.findViewById(ir.sellario.cryptowake2.R.id.icon_ok);

        hourInput = findViewById(ir.sellario.cryptowake2.R.id.et_hour_digits);
        minuteInput = findViewById(ir.sellario.cryptowake2.R.id.et_minute_digits);
        hourDots = findViewById(ir.sellario.cryptowake2.R.id.txt_hour_dots);
        labelInput = findViewById(ir.sellario.cryptowake2.R.id.et_alarm_label);

        Log.e("REACHED", "------------ HERE -----------");

        // Only these three views receive click callbacks, and onClick dispatches on their ids.
        okIcon.setOnClickListener(this);
        labelIcon.setOnClickListener(this);
        alarmsFrame.setOnClickListener(this);
    }

    private void resetToNormal(){
        setMode(NORMAL_MODE);
    }

    /**
     * Target of the CREATE-mode auto-removal timer; unlike dismiss, it sends no command to the
     * alarm listener and leaves the handler's other callbacks in place.
     */
    private void removeSelf() {
        hideKeyboard(context, hourInput);
        mEditingListener.onEditingChanged(false);
        ((ViewGroup) this.getParent()).removeView(this);
    }

    /**
     * Backspace is handled by hand and consumed by returning true, so the default deletion does
     * not also run; e.g. "45" becomes "4" with the cursor at the end, and backspace on an empty
     * field moves focus back to hour. The listener fires for key up too, and only ACTION_DOWN
     * acts, but the editing notification is sent on both.
     */
    private boolean onMinuteKey ( View v, int keyCode, KeyEvent event ) {
        Log.d("PRESSED", "" + keyCode);
        mEditingListener.onEditingChanged(true);
        String textInput = minuteInput.getText().toString();

        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_DEL){
                if(textInput.length() == 0) {
                    focusHour();
                }else{
                    minuteInput.setText(textInput.substring(0, textInput.length() - 1));
                    minuteInput.setSelection(minuteInput.getText().toString().length());
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                saveAlarm();
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as onMinuteKey one field later: backspace on an empty label returns focus to
     * the minute field, and Enter saves.
     */
    private boolean onLabelKey ( View v, int keyCode, KeyEvent event ) {
        Log.d("PRESSED", "" + keyCode);
        mEditingListener.onEditingChanged(true);
        String textInput = labelInput.getText().toString();

        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_DEL){
                if(labelInput.getText().length() == 0) {
                    focusMinute();
                }else{
                    labelInput.setText(textInput.substring(0, textInput.length() - 1));
                    labelInput.setSelection(labelInput.getText().length());
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                saveAlarm();
                return true;
            }
        }
        return false;
    }

    public static void showKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sends DISMISS only when a label exists, meaning the row was saved or loaded, then cancels
     * pending timers so none can fire on the detached view.
     */
    private void dismiss(){
        if(label != null) {
            mAlarmCommandListener.onAlarmCommand("DISMISS", hour, minute, label);
        }
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) this.getParent()).removeView(this);
    }

    private static long getCurrentTimeMiliSeconds() {
        return System.currentTimeMillis();
    }

    // While creating, restart the timer that removes the unfinished alarm after 15 seconds
    private void resetAutoDismiss(){
        Log.d("EDITMODE1", "CALLED " + this.mode);
        if(this.mode.equals(CREATE_MODE)){
            mEditingListener.onEditingChanged(true);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> removeSelf(), 15000);
        }
    }

    private TextWatcher hourWatcher, minuteWatcher, labelWatcher;

    private void addTextWatchers () {
        // Watchers are kept in fields so removeTextWatchers can detach the exact instances;
        // setMode(CREATE) removes before adding, so repeated entry into CREATE never stacks
        // duplicates.
        hourInput.addTextChangedListener(hourWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetAutoDismiss();

                // A digit from 3 to 9 cannot start a valid two-digit hour, so focus jumps to
                // minutes at once. "1" waits, and "15" advances once two digits are present. "24"
                // or more is cleared.
                if (s.length() > 0) {
                    if(Integer.parseInt(s.toString()) > 2 && (Integer.parseInt(s.toString()) < 24)){
                        focusMinute();
                    }
                    if(Integer.parseInt(s.toString()) >= 24){
                        // Clearing re-enters this watcher with empty text, which only restarts the
                        // timer.
                        hourInput.setText("");
                    }else if (s.length() >= 2) {
                        focusMinute();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        minuteInput.addTextChangedListener(minuteWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                resetAutoDismiss();

                // Values of 60 or more are cleared; two valid digits such as "07" move focus to
                // the label, while a single digit like "7" stays put.
                if (s.length() > 0) {
                    if(Integer.parseInt(s.toString()) >= 60){
                        minuteInput.setText("");
                    }else if (s.length() >= 2) {
                        focusLabel();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        labelInput.addTextChangedListener(labelWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                resetAutoDismiss();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Key listeners exist only on minute and label, because only those fields handle
        // backspace-on-empty navigation and Enter-to-save.
        minuteInput.setOnKeyListener((v, keyCode, event) -> onMinuteKey(v, keyCode, event));

        labelInput.setOnKeyListener((v, keyCode, event) -> onLabelKey(v, keyCode, event));
    }


    /**
     * Trace: hour "9" and minute "" become "09" and "00", parse to 9 and 0, pass the range checks
     * and send CREATE 9, 0 with the label text.
     */
    private void saveAlarm() {
        boolean isInputTimeValid = true;
        boolean timeIsEmpty = false;
        String hourString = hourInput.getText().toString();
        String minuteString = minuteInput.getText().toString();
        String labelString = labelInput.getText().toString();
        if (hourString.length() == 1) hourString = "0" + hourString;
        if (minuteString.length() == 1) minuteString = "0" + minuteString;

        // An empty hour is the only case that marks the time as empty; an empty minute is
        // defaulted below instead.
        if ((hourString.length() == 0)) {
            isInputTimeValid = false;
            timeIsEmpty = true;
        }
        if ((minuteString.length() == 0)) minuteString = "00";

        // Prefixing "0" keeps parseInt from failing when stripping non-digits leaves an empty
        // string.
        int h = Integer.parseInt("0" + hourString.replaceAll("\\D+",""));
        int m = Integer.parseInt("0" + minuteString.replaceAll("\\D+",""));
        boolean valid_h = (h <= 24 && h >= 0);
        boolean valid_m = (m <= 60 && m >= 0);

        if (isInputTimeValid && valid_h && valid_m) {
            hourInput.setText(hourString);
            minuteInput.setText(minuteString);

            // Writes the padded text back, then flashes the row before storing the values and
            // reporting them.
            YoYo.with(Techniques.Flash)
                    .playOn(alarmsFrame);
            hour = h;
            minute = m;
            label = labelString;
            mAlarmCommandListener.onAlarmCommand("CREATE", h, m, labelString);
        }
        else {
            // A non-empty but out-of-range time shakes the row and returns while still in CREATE,
            // so editing continues; an empty hour discards the row through dismiss.
            if (timeIsEmpty == false) {
                YoYo.with(Techniques.Shake)
                        .playOn(alarmsFrame);
                return;
            }else if(timeIsEmpty){
                dismiss();
            }
        }

        // Reached after a successful save, or after dismiss has already detached the view.
        setMode(NORMAL_MODE);
    }

    private void removeTextWatchers() {
        hourInput.removeTextChangedListener(hourWatcher);
        minuteInput.removeTextChangedListener(minuteWatcher);
        labelInput.removeTextChangedListener(labelWatcher);

        // Clearing the key listeners keeps backspace and Enter from editing or saving outside
        // CREATE.
        minuteInput.setOnKeyListener(null);
        labelInput.setOnKeyListener(null);
    }

    public void setShadowStyle(int color, int width, int opacity){
        // setShadowLayer takes radius, dx, dy and color, so opacity is used as the blur radius and
        // width as both offsets.
        hourInput.setShadowLayer(opacity, width, width, color);
        minuteInput.setShadowLayer(opacity, width, width, color);
        hourDots.setShadowLayer(opacity, width, width, color);
        labelInput.setShadowLayer(opacity, width, width, color);
    }

    /**
     * The first argument is a TypedValue unit; every call in this class passes 2, which is
     * COMPLEX_UNIT_SP.
     */
    public void setTextSizeValue(int unit,int dimensionType){
        Log.d("SETSIZE", "1:"+dimensionType);
        hourInput.setTextSize(unit, dimensionType);
        minuteInput.setTextSize(unit, dimensionType);
        hourDots.setTextSize(unit, dimensionType);
        labelInput.setTextSize(unit, dimensionType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case ir.sellario.cryptowake2.R.id.aod_alarms_frame:
                Log.d("FRAME_CLICK", "CLICKED");
                // Tapping the frame toggles between NORMAL and REMOVE; in CREATE it is ignored, so
                // taps cannot interrupt an edit.
                switch (mode) {
                    case AlarmItemView.NORMAL_MODE:
                        setMode(AlarmItemView.REMOVE_MODE);
                        break;

                    case AlarmItemView.REMOVE_MODE:
                        setMode(AlarmItemView.NORMAL_MODE);
                        break;

                    case AlarmItemView.CREATE_MODE:
                        break;

                }
                break;

            default:
                break;

            case ir.sellario.cryptowake2.R.id.icon_ok:
                // Both checks read mode after saveAlarm may have changed it; a save leaves NORMAL
                // or CREATE, so dismiss runs only when the tap started in REMOVE.
                if(mode.equals(AlarmItemView.CREATE_MODE)){saveAlarm();}
                if(mode.equals(AlarmItemView.REMOVE_MODE)){dismiss();}
                break;

            // The label field is made visible here; setMode never restores it, while it does
            // restore the other three inputs and the alarm icon.
            case ir.sellario.cryptowake2.R.id.icon_label:
                labelInput.setVisibility(VISIBLE);
                focusLabel();
                break;
        }
    }

    //region Modes
    public void setMode(String mode){
        this.mode = mode;
        // Brings back the core views that setViewVisibility may have hidden, before each mode
        // adjusts the icons.
        alarmIcon.setVisibility(VISIBLE);
        hourInput.setVisibility(VISIBLE);
        hourDots.setVisibility(VISIBLE);
        minuteInput.setVisibility(VISIBLE);
        switch (mode) {
            case NORMAL_MODE: {
                removeTextWatchers();
                hideKeyboard(context, hourInput);
                hideKeyboard(context, minuteInput);
                hideKeyboard(context, labelInput);
                // TYPE_NULL stops the fields from opening a soft keyboard, leaving the row
                // display-only.
                hourInput.setInputType(InputType.TYPE_NULL);
                minuteInput.setInputType(InputType.TYPE_NULL);
                labelInput.setInputType(InputType.TYPE_NULL);
                handler.removeCallbacksAndMessages(null);
                mEditingListener.onEditingChanged(false);
                setTextSizeValue(2, textSize);
                labelIcon.setVisibility(GONE);
                okIcon.setVisibility(GONE);
                break;
            }
            case REMOVE_MODE: {
                removeTextWatchers();
                hourInput.setInputType(InputType.TYPE_NULL);
                minuteInput.setInputType(InputType.TYPE_NULL);
                labelInput.setInputType(InputType.TYPE_NULL);
                handler.removeCallbacksAndMessages(null);
                // Remove mode is temporary: without a second tap on the delete icon, the row
                // reverts to NORMAL after 3 seconds.
                handler.postDelayed(() -> resetToNormal(), 3000);
                mEditingListener.onEditingChanged(false);
                setTextSizeValue(2, textSize + 5);
                labelIcon.setVisibility(GONE);
                okIcon.setVisibility(VISIBLE);
                okIcon.setImageResource(R.drawable.ic_delete_bin);
                break;
            }
            case CREATE_MODE: {
                removeTextWatchers();
                addTextWatchers();
                resetAutoDismiss();
                // resetAutoDismiss has just started the 15-second removal timer, so an entry left
                // untouched disappears through removeSelf.
                mEditingListener.onEditingChanged(true);
                hourInput.setFocusable(true);
                hourInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                minuteInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                labelInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setTextSizeValue(2,textSize + 5);
                labelIcon.setVisibility(VISIBLE);
                okIcon.setVisibility(VISIBLE);
                okIcon.setImageResource(R.drawable.ic_check_circle_outline);
                hourInput.setMinEms(1);
                minuteInput.setMinEms(1);

                break;
            }
        }
        // Undoes the one-em minimum width that CREATE gives empty digit fields, so display modes
        // wrap tightly around the text.
        if(mode.equals(NORMAL_MODE) || mode.equals(REMOVE_MODE)){
            labelInput.setMinEms(0);
            labelInput.setMinWidth(0);
            hourInput.setMinEms(0);
            minuteInput.setMinEms(0);
        }

    }
    /**
     * Each helper pairs requestFocus with a forced soft keyboard, because the watchers and key
     * handlers hop between fields mid-typing.
     */
    public void focusHour() {hourInput.requestFocus(); showKeyboard(context, hourInput);}
    public void focusLabel() {labelInput.requestFocus(); showKeyboard(context, labelInput);}
    public void focusMinute() {minuteInput.requestFocus(); showKeyboard(context, minuteInput);}
    //endregion

    //region setData
    public void setColor(int color){
        hourInput.setTextColor(color);
        minuteInput.setTextColor(color);
        hourDots.setTextColor(color);
        labelInput.setTextColor(color);

        alarmIcon.setColorFilter(color);
        labelIcon.setColorFilter(color);
        okIcon.setColorFilter(color);
    }

    public void setFont (String fontName){
        Typeface tf = new FontLoader().loadTypeface(context, fontName);
        hourInput.setTypeface(tf);
        minuteInput.setTypeface(tf);
        hourDots.setTypeface(tf);
        labelInput.setTypeface(tf);
    }

    public void setIcon_Alarm_Resource(Drawable icon){
        alarmIcon.setImageDrawable(icon);
    }

    /**
     * Unlike setAlarmData, no padding is applied, so 7 is shown as "7".
     */
    public void setText_Hour(int hour){
        hourInput.setText(String.valueOf(hour));
    }

    public void setText_Label(String label){
        labelInput.setText(label);
    }

    public void setText_Minute(int minute){
        minuteInput.setText(String.valueOf(minute));
    }

    /**
     * Applies to all seven child views, but the next setMode makes four of them visible again.
     */
    public void setViewVisibility(int visibility) {
        alarmIcon.setVisibility(visibility);
        hourInput.setVisibility(visibility);
        minuteInput.setVisibility(visibility);
        hourDots.setVisibility(visibility);
        labelIcon.setVisibility(visibility);
        labelInput.setVisibility(visibility);
        okIcon.setVisibility(visibility);
    }

    /**
     * Pads "7" to "07" before parsing; non-digit text makes parseInt throw NumberFormatException.
     * In CREATE the setText calls also fire the attached watchers.
     */
    public void setAlarmData(String h, String m, String l){
        if(h.length() < 2 ){h = "0" + h;}
        if(m.length() < 2 ){m = "0" + m;}

        hour = Integer.parseInt(h);
        minute = Integer.parseInt(m);
        label = l;
        hourInput.setText(h);
        minuteInput.setText(m);
        labelInput.setText(l);
    }
    //endregion

    public void applyStyle(String font, int textSize, int color, int shadowColor, int shadowWidth, int shadowOpacity){
        // textSize must be stored before setMode reads it; ending in NORMAL also gives mode its
        // first value and notifies the editing listener.
        this.textSize = textSize;
        setFont(font);
        setTextSizeValue(2, textSize);
        setColor(color);
        setShadowStyle(shadowColor, shadowWidth, shadowOpacity);
        setMode(NORMAL_MODE);
    }
}
