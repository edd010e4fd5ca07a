/*
 * Shows one note as an icon plus a text field that switches between three string modes: NORMAL for
 * read-only display, REMOVE for a highlighted, deletable note, and CREATE for editing with the
 * keyboard. setMode restyles the views for each mode. In CREATE, text changes restart an
 * auto-commit timer on a shared Handler, and Enter, the icon or the timer then calls commitText.
 * commitText reports the finished note to the NoteCommandListener as "CREATE", or removes the view
 * when the text is empty, while dismiss reports "DISMISS" with the last committed text and
 * detaches the view. Both listeners must be set before setMode or commitText run, because they are
 * called without null checks.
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import app.font.FontLoader;
import app.settings.SettingsStore;

public class CustomNoteView extends LinearLayout implements View.OnClickListener
{
   
    //Global
    private Context context;
    
    private ImageView noteIcon;
    private ImageView okIcon;
    private EditText noteEdit;
    private ViewGroup parentCluster;
    private ViewGroup frame;
    /**
     * The mode is null until setMode is first called, for example by applyStyle. onClick switches
     * on it, and a switch on a null String throws NullPointerException.
     */
    public String mode;
    /**
     * One handler holds every pending timer. removeCallbacksAndMessages(null) cancels all of them,
     * and each new timer is posted right after such a cancel, so at most one commit or reset is
     * ever pending.
     */
    private Handler handler;
    private Gson gson; 
    private TextView sizeFixer;
    private TextView sizeFixer2;
    /**
     * This is the base size in sp, set by applyStyle; CREATE and REMOVE display it 5 sp larger.
     */
    private int textSize;
    private String logTag;
    
    /**
     * This holds the last committed or restored text. dismiss reports it only when it is non-null.
     */
    private String previousText;
    
    public int displayFlag;
    
    //Callback
    EditingListener editingListener;
    NoteCommandListener commandListener;
    
    public interface EditingListener
    {
        void onEditingChanged(boolean editing);
    }
    
    public interface NoteCommandListener
    {
        void onNoteCommand(String command, String value);
    }

    public CustomNoteView(Context context) {
        super(context);
        initViews(context);
    }
    
    private void commitVoice() {
        // The prefix makes the result non-empty, so a voice commit never takes the dismiss path in
        // commitText.
        commitText("🎤 ", "");
    }
    
    private void commitRegular() {
        commitText("", "");
    }
    
    /**
     * Every key in CREATE mode marks the note as being edited. Enter or D-pad centre commits only when
     * autoComplete is off. Returning true consumes the key, so no newline is inserted.
     */
    private boolean onNoteKey(View p1, int key, KeyEvent event) {
        Log.d("PRESSED", key + "");
        if ("CREATE".equals(mode)) editingListener.onEditingChanged(true);
        String input = noteEdit.getText().toString();
        // The check reads SettingsStore.noteContinuousEdit. When that flag is false, Enter and
        // D-pad centre are consumed on both down and up, but the commit runs only on ACTION_DOWN,
        // so one press commits once; when it is true, the key passes through.
        if ((key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_DPAD_CENTER) && ! SettingsStore.noteContinuousEdit) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && mode.equals("CREATE")) {
                Log.d("PRESSED", "CORRECT");
                commitText("", "");
            }
            return true;
        }
        return false;
    }
    
    private void dismiss() {
        // The parent must be a ViewGroup. Timers are cancelled so that nothing fires on the
        // detached view.
        if (previousText != null) {
            commandListener.onNoteCommand("DISMISS", previousText);
        }
        handler.removeCallbacksAndMessages(null);
        ((ViewGroup) getParent()).removeView(this);
    }
    
    /**
     * Outside CREATE this does nothing. Each call cancels the pending timer and restarts it, at 2
     * s for "VOICE" and 15 s for "REGULAR" or "", so the note commits 15 s after the last edit;
     * any other action cancels without rescheduling.
     */
    private void scheduleAutoCommit(String action) {
        Log.d("EDITMODE2", "CALLED " + mode);
        if (mode.equals("CREATE")) {
            editingListener.onEditingChanged(true);
            handler.removeCallbacksAndMessages(null);
            if (action.equals("VOICE")) {
                handler.postDelayed(() -> commitVoice(), 2 * 1000);
            }
            if (action.equals("REGULAR") || action.equals("")) {
                handler.postDelayed(() -> commitRegular(), 15 * 1000);
            }
        }
    }
    
    private void setupInput() {
        noteEdit.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence seq, int start, int before, int count) {
                    String text = seq.toString();
                    String doneTag = "";
                    // The tail is read only when the text is longer than five characters. "call
                    // mom done" (13 characters) ends in "done" and gets the 2 s voice commit,
                    // while "done" alone stays on the regular timer.
                    if (text.length() > 5) {
                        doneTag = text.substring(text.length() - 4);
                    }
                    if (doneTag.equals("done")) {
                        scheduleAutoCommit("VOICE");
                    }
                    else {
                        scheduleAutoCommit("REGULAR");
                    }
                }
                
                @Override
                public void afterTextChanged(Editable p1) {}
            });
        noteEdit.setOnKeyListener((p1, p2, p3) -> onNoteKey(p1, p2, p3));
    }
    
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    private void initViews(Context context)
    {
        
        logTag = getClass().getSimpleName();
        
        View v = inflate(context, R.layout.custom_note_child, this);
        this.context = context;
        
        gson = new Gson();
        
        handler = new Handler();
        parentCluster = (Custom_Note_View_Cluster) this.getParent();
        frame = (ViewGroup) v.findViewById(R.id.aod_notes_frame);
        noteIcon = (ImageView) v.findViewById(R.id.icon_note);
        
        okIcon = (ImageView) v.findViewById(R.id.icon_ok);
        noteEdit = findViewById(R.id.et_note);
        
        sizeFixer = findViewById(R.id.icons_size_fixer);
        sizeFixer2 = (TextView) v.findViewById(R.id.icons_size_fixer2);
        
        noteIcon.setOnClickListener(this);
    }
    
    private void resetToNormal() {
        setMode("NORMAL");
    }
    
    public void setTextSizeValue(int unit, int value)
    {
        Log.d("SETSIZE", "1:" + value);
        noteEdit.setTextSize(unit, value);
        sizeFixer.setTextSize(unit, value);
        sizeFixer2.setTextSize(unit, value);
    }
    
    public String getText()
    {
        return noteEdit.getText().toString();
    }

    @Override
    public void onClick(View p1)
    {
        switch (p1.getId())
        {
            case R.id.aod_notes_frame:
                Log.d("FRAME_CLICK", "CLICKED");
                // Only CREATE in this frame branch makes no mode change.
                switch (mode) {
                    case "NORMAL":
                        setMode("REMOVE");
                        Log.d("HERERE", "6");
                        break;
                    case "REMOVE":
                        setMode("NORMAL");
                        Log.d("HERERE", "5");
                        break;
                    case "CREATE":
                        Log.d("HERERE", "4");
                        break;
                }
                break;
            case R.id.icon_note:
                // A NORMAL note enters REMOVE only when SettingsStore.removeAllowed is set; a tap
                // in REMOVE deletes the note. With the 3 s reset, deleting needs two taps within 3
                // s.
                switch (mode) {
                    case "NORMAL":
                        if (SettingsStore.removeAllowed) {
                            setMode("REMOVE");
                        }
                        break;
                    case "REMOVE":
                        dismiss();
                        break;
                    case "CREATE":
                        commitText("", "");
                        break;
                }
                break;
        }
    }
    
    public void setMode(String mode)
    {
        // The mode is stored before the switch, so an unknown name is kept even though no styling
        // is applied and the default branch returns.
        this.mode = mode;
        noteIcon.setVisibility(VISIBLE);
        switch (mode){
            case "CREATE":
                // The watcher and the key listener are attached here. Once the mode leaves CREATE,
                // the watcher's scheduleAutoCommit call does nothing.
                setupInput();
                
                scheduleAutoCommit("REGULAR");
                
                editingListener.onEditingChanged(true);
                noteIcon.setImageResource(R.drawable.ic_check_circle_outline);
                noteIcon.setColorFilter(SettingsStore.noteColor);
                noteEdit.setFocusable(true);
                noteEdit.setPadding(0, 0, 0, 0);
                // CREATE and REMOVE enlarge the text by 5 sp over textSize; a textSize of 18 gives
                // 23 sp.
                setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
                
                if (SettingsStore.noteContinuousEdit) {
                    noteEdit.setInputType(393217);
                }
                else {
                    Log.d(logTag, "MODE:2");
                    noteEdit.setInputType(524289);
                }
                noteEdit.setClickable(true);
                
                requestNoteFocus();
                // CREATE returns early and leaves the field clickable, while NORMAL and REMOVE
                // break to the shared setClickable(false) below.
                return;
            case "NORMAL":
                hideKeyboard(context, noteEdit);
                
                handler.removeCallbacksAndMessages(null);
                
                noteIcon.setImageResource(R.drawable.ic_document_new);
                noteIcon.setColorFilter(SettingsStore.noteColor);
                noteEdit.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));
                noteEdit.setPadding(0, 0, 0, 0);
                noteEdit.setMinEms(0);
                noteEdit.setMinWidth(0);
                setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, textSize);
                noteEdit.setInputType(InputType.TYPE_NULL);
                noteEdit.setSingleLine(false);
                editingListener.onEditingChanged(false);
                break;
              case "REMOVE":
                  handler.removeCallbacksAndMessages(null);
                  // REMOVE reverts to NORMAL after 3 s unless the icon is tapped again first.
                  handler.postDelayed(() -> resetToNormal(), 3000);
                  
                  editingListener.onEditingChanged(false);
                  noteIcon.setImageResource(R.drawable.ic_delete_bin);
                  noteEdit.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDarkestTrans));
                  noteEdit.setPadding(10, 10, 10, 10);
                  noteEdit.setMinEms(0);
                  noteEdit.setMinWidth(0);
                  setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
                  noteEdit.setInputType(InputType.TYPE_NULL);
                  noteEdit.setSingleLine(false);
                  break;
              default:
                  return;
        }
        
        noteEdit.setClickable(false);
    }
    
    @Override
    public boolean performClick() {
        // This reports the click as handled whatever the superclass returns.
        super.performClick();
        return true;
    }
    
    public void requestNoteFocus() {
        Log.d("FOCUS", "NOTE");
        noteEdit.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    public void setColor(int color) {
        noteEdit.setTextColor(color);
        noteIcon.setColorFilter(color);
    }
    
    public void setEditingEventListener(EditingListener listener) {
        editingListener = listener;
    }
    
    public void setFont(String font) {
        // The same typeface goes to the note text and both helper TextViews so that they stay in
        // step, as setTextSizeValue does for size.
        Typeface tf = new FontLoader().loadTypeface(context, font);
        noteEdit.setTypeface(tf);
        sizeFixer.setTypeface(tf);
        sizeFixer2.setTypeface(tf);
    }

    public void setIcon_Note_Resource(Drawable drawable)
    {
        noteIcon.setImageDrawable(drawable);
    }

    public void setNoteCommandListenerListener(NoteCommandListener listener) {
        commandListener = listener;
    }

    public void setText_Label(String p)
    {
        noteEdit.setText(p);
    }

    public void setViewVisibility(int visibility)
    {
        noteIcon.setVisibility(visibility);
        noteEdit.setVisibility(visibility);
    }
    
    public void commitText(String prefix, String suffix) {
        String text = noteEdit.getText().toString();
        String doneTag = "";
        // Example: "buy milk done" loses its last four characters to become "buy milk ", and
        // commitVoice then makes it "🎤 buy milk ". Text of five characters or fewer is never
        // stripped.
        if (text.length() > 5) {
            doneTag = text.substring(text.length() - 4);
            if (doneTag.equals("done")) {
                text = text.substring(0, text.length() - 4);
            }
        }
        text = prefix + text + suffix;
        boolean notEmpty = text.length() != 0;
        
        if (notEmpty) {
            // The listener is notified before the mode changes, and previousText now holds this
            // text for a later dismiss.
            YoYo.with(Techniques.Flash).playOn(frame);
            previousText = text;
            commandListener.onNoteCommand("CREATE", text);
            setMode("NORMAL");
            // The mode is already NORMAL when setText runs, so the watcher's scheduleAutoCommit
            // ignores this change and no new timer starts.
            noteEdit.setText(text);
            
            // These checks use the final text including the prefix, so a voice commit such as "🎤
            // #dev" does not match; the flags are static and apply to the whole app.
            if (text.equals("#dev")) {
                SettingsStore.devMode = true;
                Toast.makeText(context, "Developer Mode Unlocked!", Toast.LENGTH_LONG).show();
            }
            if (text.equals("#flags")) {
                SettingsStore.flagsEnabled = true;
                Toast.makeText(context, "Flag Switches Unlocked!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Empty text removes the view; if previousText was set, it is still reported as
            // DISMISS.
            dismiss();
            setMode("NORMAL");
        }
        
    }
    
    public void restoreText(String text) {
        // previousText is set as well, so dismissing a restored note reports its text.
        previousText = text;
        noteEdit.setText(text);
    }
    
    public void applyStyle(String font, int size, int color) {
        // textSize is stored first so that setMode("NORMAL") applies the new base size. setMode
        // also calls editingListener, so that listener must already be set.
        textSize = size;
        setFont(font);
        setTextSizeValue(TypedValue.COMPLEX_UNIT_SP, size);
        setColor(color);
        setMode("NORMAL");
    }
}
