/*
 * Shows saved notes as CustomNoteView rows beside an add icon and reports touch gestures to a
 * ButtonPressedListener as action strings tagged "WIDGET_NOTES". The note texts live in
 * SettingsStore.notesList and are mirrored as Gson JSON under "Map_Notes_List" in the default
 * SharedPreferences. loadNotes builds the rows from that list, and addNewNote appends a blank row
 * in CREATE mode. Rows send CREATE or DISMISS commands back to dispatchCommand, which edits the
 * list and rewrites the stored JSON. onInterceptTouchEvent feeds every touch to the gesture
 * detector but never intercepts, so the rows still receive touches. buttonListener is used without
 * a null check and must be set before any touch or edit-mode change.
 */
package ir.sellario.cryptowake2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;

public class Custom_Note_View_Cluster extends LinearLayout implements View.OnClickListener {

    private String className;
    private View rootView;
    private LinearLayout holder;
    private ImageView addIcon;
    private TextView fixerView;
    private Context context;
    ArrayList<CustomNoteView> items;
    private boolean locked = false;
    private static String noteTag = "NOTE";
    /**
     * Set by loadNotes; when true, no note rows are built.
     */
    private boolean collapsed;
    private final String widgetName="WIDGET_NOTES";

    public Custom_Note_View_Cluster(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        className=this.getClass().getSimpleName();
        rootView=LinearLayout.inflate(context,R.layout.custom_note_parent,this);
        holder=rootView.findViewById(R.id.custom_view_holder);
        this.context=context;
        addIcon =rootView.findViewById(R.id.ic_add_note);
        fixerView =rootView.findViewById(R.id.icons_size_fixer);
    }

    /**
     * The listener receives the widget name, an action name and a target, and every call here
     * passes "" as the target.
     */
    public interface ButtonPressedListener{

        void onAction(String widget, String action, String target);

    }
    /**
     * Forwards unchanged, so rows built by loadNotes (which call this) and rows built by
     * addNewNote (which call dispatchCommand directly) behave the same.
     */
    private void handleCommand(String action, String content){
        dispatchCommand(action, content);
    }

    /**
     * Appends to the shared list and then rewrites the whole list as JSON. apply() writes in the
     * background, and duplicate texts are kept.
     */
    private void createNote(String note){
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        SettingsStore.notesList.add(note);
        editor.putString("Map_Notes_List",new com.google.gson.Gson().toJson(SettingsStore.notesList));
        editor.apply();
    }

    /**
     * The listener gets EXTEND when a row starts editing and RETURN when it stops. The add icon
     * and the fixer text are GONE while editing, so they free their layout space.
     */
    private void setEditMode(boolean editMode) {
        Log.d("NOTEWIDGET","Edit mode:"+editMode);
        buttonListener.onAction(widgetName,editMode ? "EXTEND" : "RETURN","");
        if(editMode){
            addIcon.setVisibility(GONE);
            fixerView.setVisibility(GONE);
        }else{
            addIcon.setVisibility(VISIBLE);
            fixerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Actions other than CREATE and DISMISS are ignored, and a null action throws in a switch on a
     * String.
     */
    private void dispatchCommand(String action, String content) {

        switch (action) {
            case "CREATE":
                createNote(content);
                break;
            case "DISMISS":
                deleteNote(content);
                break;
        }
    }

    /**
     * Keeps the last matching index, so with duplicates only the final copy goes: ["a","b","a"]
     * minus "a" becomes ["a","b"]. When nothing matches, nothing is written.
     */
    private void deleteNote(String note){
        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(context).edit();
        int deleteIndex=-1;
        for(int i = 0; i < SettingsStore.notesList.size(); i++){
            if(SettingsStore.notesList.get(i).equals(note))deleteIndex=i;
        }
        if(deleteIndex!=-1){
            SettingsStore.notesList.remove(deleteIndex);
            editor.putString("Map_Notes_List",new com.google.gson.Gson().toJson(SettingsStore.notesList));
            editor.apply();
        }
    }

    /**
     * Needs items to be non-null, so loadNotes must have run. The new row gets no tag or
     * displayFlag and slides in over 600 ms.
     */
    public void addNewNote(){
        CustomNoteView n = new CustomNoteView(context);
        n.setEditingEventListener((editing) -> setEditMode(editing));
        n.setNoteCommandListenerListener(this::dispatchCommand);
        n.applyStyle(SettingsStore.noteFont,SettingsStore.noteSize,SettingsStore.noteColor);
        n.setClickable(true);
        n.setMode("CREATE");
        n.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        items.add(n);
        holder.addView(n);
        holder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        YoYo.with(Techniques.SlideInUp).duration(600).playOn(n);
    }

    /**
     * The icon and the fixer text both add a note, unless the current touch was a long press or
     * either SettingsStore blocking flag is set. longPressed is reset on ACTION_DOWN, so a long
     * press suppresses only the click that ends it.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.icons_size_fixer:
            case R.id.ic_add_note: {
                if(!(longPressed || SettingsStore.notesInputBlocked || SettingsStore.notesInteractionLocked))addNewNote();
                break;
            }
        }
    }

    private boolean longPressed=false;

    public void setButtonPressedEventListener(ButtonPressedListener listener){
        this.buttonListener=listener;
    }

    ButtonPressedListener buttonListener;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e(className, "DoubleTap detected");
            buttonListener.onAction(widgetName,"DOUBLE_TAP","");
            return super.onDoubleTap(e);
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e(className, "SingleTapUp detected");
            buttonListener.onAction(widgetName,"SINGLE_TAP","");
            return super.onSingleTapUp(e);
        }
        @Override
        public void onLongPress(MotionEvent e) {
            Log.e(className, "Longpress detected");
            buttonListener.onAction(widgetName,"LONG_PRESS","");
            longPressed=true;
        }
        // The larger of the X and Y differences picks the axis, and the move must beat both the
        // distance and the velocity thresholds. For example, dx = 200 and dy = 30 with a threshold
        // of 100 reports SWIPE_RIGHT. A weak vertical fling reports SINGLE_TAP, while a weak
        // horizontal one reports nothing, and every path returns false.
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velX, float velY) {
            if (moveEvent == null) {
                return false;
            }
            try {
                float diffY = moveEvent.getY() - downEvent.getY();
                float diffX = moveEvent.getX() - downEvent.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SettingsStore.swipeThreshold && Math.abs(velX) > SettingsStore.swipeVelocityThreshold) {
                        if (diffX > 0) {
                            Log.d(className, "TOUCH: onFling SwipeRight WIDGET_NOTES →");
                            buttonListener.onAction(widgetName,"SWIPE_RIGHT","");
                        } else {
                            Log.d(className, "TOUCH: onFling SwipeLeft WIDGET_NOTES ←");
                            buttonListener.onAction(widgetName,"SWIPE_LEFT","");
                        }
                    } else {
                        return false;
                    }
                } else {
                    if (Math.abs(diffY) > SettingsStore.swipeThreshold && Math.abs(velY) > SettingsStore.swipeVelocityThreshold) {
                        if (diffY > 0) {
                            Log.d(className, "TOUCH: onFling SwipeDown WIDGET_NOTES ↓");
                            buttonListener.onAction(widgetName,"SWIPE_DOWN","");
                        } else {
                            Log.d(className, "TOUCH: onFling SwipeUp WIDGET_NOTES ↑");
                            buttonListener.onAction(widgetName,"SWIPE_UP","");
                        }
                    } else {
                        buttonListener.onAction(widgetName,"SINGLE_TAP","");
                        return false;
                    }
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
            return false;
        }
    });

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event goes to the detector and to this view's own onTouchEvent before DOWN and UP
        // are reported. Returning false keeps the children receiving the stream.
        gestureDetector.onTouchEvent(event);
        onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d(className, "Touch:DOWN");
                buttonListener.onAction(widgetName,"ACTION_DOWN","");
                // Clearing the flag at the start of each touch limits a long press to the gesture
                // it happened in.
                longPressed=false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.d(className, "Touch:UP");
                buttonListener.onAction(widgetName,"ACTION_UP","");
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d(className, "Touch:ACTION_CANCEL");
                break;
            }
        }
        return false;
    }

    @Override
    public boolean performClick(){
        super.performClick();
        return true;
    }

    /**
     * Rows still in CREATE mode with more than one character get a fixed suffix through
     * commitText, and shorter rows are left as they are.
     */
    public void decorateCreatedNotes(){
        if(items!=null){
            for(CustomNoteView i : items){
                if(i.mode.equals("CREATE") && i.getText().length()>1)i.commitText("", " " + "♻️");
            }
        }
    }

    /**
     * The icons get a shade derived by ColorUtils.shadeByName(color, 3, "BLACK"), while the rows
     * get the raw colour.
     */
    public void setIconColor(int color){
        int shade = ColorUtils.shadeByName(color,3,"BLACK");
        addIcon.setColorFilter(shade);
        fixerView.setTextColor(shade);

        if(items!=null)for(CustomNoteView i : items){
            i.setColor(color);
        }
    }

    public void setFont(String font){
        fixerView.setTypeface(new FontLoader().loadTypeface(context, font));
        if(items!=null)for(CustomNoteView i : items){
            i.setFont(font);
        }
    }

    public void setTextScale(int textScale){
        fixerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textScale);
        if(items!=null)for(CustomNoteView i : items){
            i.setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, textScale);
        }
    }

    /**
     * items is always replaced with a fresh list, even when no rows are built, so addNewNote can
     * append afterwards. Rows are built only when the stored list is non-empty and collapsed is
     * false, and each gets tag "NOTE_i" and displayFlag i.
     */
    public void loadNotes(String font,int textSize,int color,boolean collapsed) {
        Log.d("SETSIZE","3:"+textSize);

        this.collapsed = collapsed;
        fixerView.setTypeface(new FontLoader().loadTypeface(context, font));
        int shade = ColorUtils.shadeByName(color,3,"BLACK");
        addIcon.setColorFilter(shade);
        fixerView.setTextColor(shade);
        fixerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);


        items=new ArrayList<>();
        if(SettingsStore.notesList != null && SettingsStore.notesList.size()>0 && !collapsed) {
            for (int i = 0; i < SettingsStore.notesList.size(); i++) {
                CustomNoteView n = new CustomNoteView(context);
                n.setEditingEventListener((editing) -> setEditMode(editing));
                n.setNoteCommandListenerListener((action, content) -> handleCommand(action, content));

                n.applyStyle(font,textSize,color);
                n.restoreText(SettingsStore.notesList.get(i));

                n.displayFlag = i;
                n.setTag(noteTag + "_" + i);
                n.setClickable(true);
                n.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.addView(n);
                holder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                items.add(n);
            }
        }
    }

    /**
     * INVISIBLE keeps the icons' layout space, unlike the GONE used during edit mode.
     */
    public void setIconsVisible(boolean visible) {
            if (visible) {
                addIcon.setVisibility(VISIBLE);
                fixerView.setVisibility(VISIBLE);
                return;
            }
            addIcon.setVisibility(INVISIBLE);
            fixerView.setVisibility(INVISIBLE);
    }

    /**
     * Mode 1 hides the icons and detaches their click handling, mode 2 shows them and routes
     * clicks to onClick, and any other value changes nothing.
     */
    public void applyState(int mode)
    {
        switch (mode) {
            case 1:
                setIconsVisible(false);
                addIcon.setOnClickListener(null);
                fixerView.setOnClickListener(null);
                break;
            case 2:
                setIconsVisible(true);
                addIcon.setOnClickListener(this);
                fixerView.setOnClickListener(this);
                break;
        }
    }
}
