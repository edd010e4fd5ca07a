/*
 * Shows a floating editor panel for one widget, with rows of size, color, style and style-mode
 * controls, and reports every user action to one OnButtonPressedListener as a (widgetKey, action
 * name, value) triple of strings. Each control gets its own DragTouchListener, which does two jobs
 * at once: vertical drags move the whole panel by changing its top margin, and its GestureDetector
 * turns taps and long presses into onButtonClick and onButtonLongPress. The listener must be set
 * and bind called before the first touch, because the callbacks use widgetKey, size, color and
 * showAlways. The panel must sit inside a RelativeLayout, since dragging casts its layout params
 * to that type.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.sellario.cryptowake2.R;

import java.io.IOException;

import app.font.ColorUtils;
import app.font.FontScanner;
import app.settings.SettingsStore;

public class CustomEditorView extends LinearLayout {
    private CustomEditorView selfView;
    /**
     * Step size sent on a tap of the size arrows: the value itself for right and its negation for
     * left. It is not the number on the size button, which shows the position passed to bind.
     */
    private int size;
    /**
     * Last color given to setColor; sent as a hex string with every color action.
     */
    private int color;
    private RelativeLayout mainFrame;
    private LinearLayout restrictedFrame;
    /**
     * Invalidated after every touch event when non-null.
     */
    ViewGroup parentGroup;
    private LinearLayout sizesRow;
    private LinearLayout colorsRow;
    private LinearLayout stylesRow;
    private LinearLayout styleModesRow;
    private LinearLayout customViewHolder;
    private ImageButton settingsButton;
    private Button showAlwaysButton;
    private Button styleMode1Button;
    private Button styleMode2Button;
    private Button purchaseButton;
    private ImageButton sizeLeftButton;
    private ImageButton sizeRightButton;
    private ImageButton colorLeftButton;
    private ImageButton colorRightSmallButton;
    private ImageButton colorLeftSmallButton;
    private ImageButton colorRightButton;
    private ImageButton styleLeftButton;
    private ImageButton styleRightButton;
    private ImageButton moveButton;
    private ImageButton closeButton;
    private Button sizeButton;
    private ImageView colorPreview;
    private Button styleButton;
    private String widgetKey;
    private TextView titleText;
    private View rootView;
    private String simpleName;
    private Context context;
    /**
     * Boxed flag, so btn_show_always unboxes it; it must be set by bind before that button is
     * tapped.
     */
    private Boolean showAlways;
    private CustomEditorView view;
    private final static String TAG = "CEV";
    /**
     * Distance from the raw touch point to the panel's margins at ACTION_DOWN. It is shared by all
     * DragTouchListener instances, so whichever control is pressed drags the panel the same way.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Becomes true once the finger has travelled more than MAX_DISTANCE vertically from
     * touchStartY, and is cleared on ACTION_UP; only while it is true does the panel follow the
     * finger.
     */
    boolean moving = false;
    /**
     * Number of entries in the assets "fonts" folder. Style indices below it are shown as plain
     * numbers and higher ones as "E.n".
     */
    private int fontCount = 0;
    private boolean restricted = false;
    private int extraOffset= 0;
    public interface OnButtonPressedListener {
        /**
         * All values are strings: step amounts, hex colors, "TRUE"/"FALSE", or empty.
         */
        void onButtonPressed(String widgetKey, String button, String value);
    }
    OnButtonPressedListener listener;

    public CustomEditorView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Long presses step by a fixed 10 instead of the size step, send the current color as
     * COLOR_HOLD and reset the style. Views without a case here send nothing; the returned true is
     * ignored by the gesture listener.
     */
    private boolean onButtonLongPress(View view) {
        switch (view.getId()) {
            case R.id.btn_size_right:
                listener.onButtonPressed(widgetKey, "SIZE_LEFT_RIGHT", "10");
                break;
            case R.id.btn_size_left:
                listener.onButtonPressed(widgetKey, "SIZE_LEFT_RIGHT", "-10");
                break;
            case R.id.btn_color:
                listener.onButtonPressed(widgetKey, "COLOR_HOLD", ColorUtils.toHexString(color));
                break;
            case R.id.btn_style:
                listener.onButtonPressed(widgetKey, "STYLE_RESET", "0");
                break;
            case R.id.btn_style_left:
                listener.onButtonPressed(widgetKey, "STYLE_LEFT_RIGHT", "-10");
                break;
            case R.id.btn_style_right:
                listener.onButtonPressed(widgetKey, "STYLE_LEFT_RIGHT", "10");
                break;
        }
        return true;
    }

    private int touchStartY = 0;
    /**
     * Vertical travel in raw screen pixels that must be exceeded before a touch counts as a drag
     * rather than a press.
     */
    private static final int MAX_DISTANCE = 60;

    /**
     * One instance per control, so each keeps its own GestureDetector and pressedView, while the
     * drag state lives in the enclosing view.
     */
    private class DragTouchListener implements OnTouchListener {
        private final GestureDetector gestureDetector;
        View pressedView;

        public DragTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
            // No double-tap callbacks are used; taps are handled through onSingleTapUp.
            gestureDetector.setOnDoubleTapListener(null);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            pressedView = view;
            Log.d(TAG, "onTouch" + view.getId());
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            view.getWidth();
            view.getHeight();
            // These are the panel's own params, not the touched control's, so dragging any button
            // moves the whole panel.
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) selfView.getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // For example, a topMargin of 200 and a touch at Y 500 give an offset of 300;
                    // moving the finger to 580 then yields a topMargin of 280, so the panel keeps
                    // the same position relative to the finger.
                    touchOffsetX = X - lParams.leftMargin;
                    touchOffsetY = Y - lParams.topMargin;
                    touchStartY = Y;
                    break;
                case MotionEvent.ACTION_UP:
                    mainFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.editor_bg));
                    // Sent on every release, including plain taps, so the receiver cannot tell a
                    // drag from a tap by this event alone.
                    listener.onButtonPressed(widgetKey, "JUST_MOVED", "");
                    moving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "ACTION_MOVE" + view.getId());
                    if (moving) {
                        mainFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.move_area));
                    }

                    // Only the vertical margin follows the finger; X is read but never applied.
                    lParams.topMargin = (Y - touchOffsetY );
                    // With touchStartY at 500, the drag starts once Y goes above 560 or below 440.
                    // After that, moving stays true until release, even if the finger returns near
                    // the start.
                    if (Math.abs(Y - touchStartY) > MAX_DISTANCE)
                        moving = true;
                    if (moving)
                        selfView.setLayoutParams(lParams);
                    break;
            }
            if (parentGroup != null)
                parentGroup.invalidate();
            // onDown returns true, so the detector claims the gesture and later MOVE and UP events
            // keep reaching this listener.
            return gestureDetector.onTouchEvent(event);
        }

        // Gesture listener class
        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // pressedView is the view from the most recent onTouch, which is the view this
                // detector is attached to.
                onButtonLongPress(pressedView);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("TOUCH_ACTIVATOR", "onSingleTapUp..");
                // Handle single tap here
                CustomEditorView.this.onButtonClick(pressedView);// Call the custom click event method
                return super.onSingleTapUp(e);
            }
        }
    }

    /**
     * Maps the tapped view's id to an action name and value. For example, with a size step of 5,
     * the right arrow sends "5" and the left arrow sends "-5". Ids without a case send nothing.
     */
    private void onButtonClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_size_right:
                listener.onButtonPressed(widgetKey, "SIZE_LEFT_RIGHT", String.valueOf(size));
                break;
            case R.id.btn_size_left:
                listener.onButtonPressed(widgetKey, "SIZE_LEFT_RIGHT", String.valueOf(size * -1));
                break;
            case R.id.btn_color:
                // Flashes the color preview as visual feedback before reporting.
                YoYo.with(Techniques.Flash).playOn(colorPreview);
                listener.onButtonPressed(widgetKey, "COLOR", ColorUtils.toHexString(color));
                break;
            case R.id.btn_style:
                listener.onButtonPressed(widgetKey, "STYLE_LEFT_RIGHT", "0");
                break;
            case R.id.btn_style_left:
                listener.onButtonPressed(widgetKey, "STYLE_LEFT_RIGHT", "-1");
                break;
            case R.id.btn_style_right:
                listener.onButtonPressed(widgetKey, "STYLE_LEFT_RIGHT", "1");
                break;
            case R.id.btn_color_left:
                listener.onButtonPressed(widgetKey, "COLOR_LEFT", ColorUtils.toHexString(color));
                break;
            case R.id.btn_color_right:
                listener.onButtonPressed(widgetKey, "COLOR_RIGHT", ColorUtils.toHexString(color));
                break;
            case R.id.btn_color_left_small:
                listener.onButtonPressed(widgetKey, "COLOR_LEFT_RIGHT_SMALL", "BLACK");
                break;
            case R.id.btn_color_right_small:
                listener.onButtonPressed(widgetKey, "COLOR_LEFT_RIGHT_SMALL", "WHITE");
                break;
            case R.id.btn_close:
                // The listener is notified before the panel detaches itself from its parent.
                listener.onButtonPressed(widgetKey, "CLOSING", "");
                ViewGroup parent = (ViewGroup) this.getParent();
                if (parent != null)
                    parent.removeView(this);
                break;

            case R.id.btn_style_mode1:

                listener.onButtonPressed(widgetKey, "STYLE_MODE_1", "");
                break;
            case R.id.btn_style_mode2:

                listener.onButtonPressed(widgetKey, "STYLE_MODE_2", "");
                break;


            case R.id.btn_settings:
                listener.onButtonPressed(widgetKey, "OPEN_SETTINGS", "");
                break;
            case R.id.btn_show_always:

                // The new state is applied locally first, so the label and the reported
                // "TRUE"/"FALSE" agree.
                showAlways = !showAlways;
                updateShowAlwaysLabel(showAlways);
                listener.onButtonPressed(widgetKey, "SHOW_ALWAYS", showAlways ? "TRUE" : "FALSE");
                break;

            case R.id.purchase_button:
                listener.onButtonPressed(widgetKey, "PURCHASE_PACK", "");
                break;
        }
    }

    private void initViews(Context context) {
        selfView = this;
        simpleName = getClass().getSimpleName();
        // Inflating with this view as root attaches the layout's children directly to this view,
        // so the findViewById calls below search its own subtree.
        rootView = LinearLayout.inflate(context, R.layout.custom_editor_view, this);
        customViewHolder = rootView.findViewById(R.id.custom_view_holder);
        this.context = context;
        view = this;
        titleText = rootView.findViewById(R.id.txt_title);
        styleModesRow = rootView.findViewById(R.id.row_style_modes);
        sizesRow = rootView.findViewById(R.id.row_sizes);
        colorsRow = rootView.findViewById(R.id.row_colors);
        stylesRow = rootView.findViewById(R.id.row_styles);
        mainFrame = rootView.findViewById(R.id.main_frame);
        restrictedFrame = rootView.findViewById(R.id.restricted_frame);
        sizeLeftButton = rootView.findViewById(R.id.btn_size_left);
        sizeRightButton = rootView.findViewById(R.id.btn_size_right);
        colorLeftButton = rootView.findViewById(R.id.btn_color_left);
        colorRightSmallButton = rootView.findViewById(R.id.btn_color_right_small);
        colorLeftSmallButton = rootView.findViewById(R.id.btn_color_left_small);
        colorRightButton = rootView.findViewById(R.id.btn_color_right);
        styleLeftButton = rootView.findViewById(R.id.btn_style_left);
        styleRightButton = rootView.findViewById(R.id.btn_style_right);
        showAlwaysButton = rootView.findViewById(R.id.btn_show_always);
        sizeButton = rootView.findViewById(R.id.btn_size);
        colorPreview = rootView.findViewById(R.id.btn_color);
        styleButton = rootView.findViewById(R.id.btn_style);
        closeButton = rootView.findViewById(R.id.btn_close);
        moveButton = rootView.findViewById(R.id.btn_move);
        settingsButton = rootView.findViewById(R.id.btn_settings);
        styleMode1Button = rootView.findViewById(R.id.btn_style_mode1);
        styleMode2Button = rootView.findViewById(R.id.btn_style_mode2);
        purchaseButton = rootView.findViewById(R.id.purchase_button);
        mainFrame.setOnTouchListener(new DragTouchListener(context));
        sizeRightButton.setOnTouchListener(new DragTouchListener(context));
        sizeLeftButton.setOnTouchListener(new DragTouchListener(context));

        sizeRightButton.setOnTouchListener(new DragTouchListener(context));
        colorLeftButton.setOnTouchListener(new DragTouchListener(context));
        colorRightSmallButton.setOnTouchListener(new DragTouchListener(context));
        colorLeftSmallButton.setOnTouchListener(new DragTouchListener(context));
        colorRightButton.setOnTouchListener(new DragTouchListener(context));
        styleLeftButton.setOnTouchListener(new DragTouchListener(context));
        styleRightButton.setOnTouchListener(new DragTouchListener(context));
        showAlwaysButton.setOnTouchListener(new DragTouchListener(context));
        sizeButton.setOnTouchListener(new DragTouchListener(context));
        colorPreview.setOnTouchListener(new DragTouchListener(context));
        styleButton.setOnTouchListener(new DragTouchListener(context));
        closeButton.setOnTouchListener(new DragTouchListener(context));
        moveButton.setOnTouchListener(new DragTouchListener(context));
        settingsButton.setOnTouchListener(new DragTouchListener(context));
        purchaseButton.setOnTouchListener(new DragTouchListener(context));
        styleMode1Button.setOnTouchListener(new DragTouchListener(context));
        styleMode2Button.setOnTouchListener(new DragTouchListener(context));
        try {
            // If listing fails, fontCount stays 0 and setStyleIndex labels every style as "E.n".
            fontCount = getResources().getAssets().list("fonts").length;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setRestrictedMode(boolean mode) {
    }

    public void updateShowAlwaysLabel(boolean showAlways) {
        showAlwaysButton.setText(showAlways ? "SHOW ALWAYS" : "ONLY 2nd Page");
    }

    /**
     * The caller sets the panel's state here, not the view itself. position is only displayed,
     * while size is stored as the tap step. activeAnimations needs at least one element, and two
     * whenever the style-mode row is shown.
     */
    public void bind(String widgetKey, boolean showAlways, int position, int size, int color, String fontName, boolean restricted, String[] activeAnimations, boolean purchased) {
        setStylesVisible(true);
        titleText.setText(widgetKey.replace("WIDGET_", ""));
        this.widgetKey = widgetKey;
        this.size = size;
        this.showAlways = showAlways;
        setSize(position);
        setColor(color);
        // Asks FontScanner for the index of fontName with an offset of 0, which is the current
        // font's own index.
        setStyleIndex(new FontScanner().getAdjacentIndex(fontName, 0, context));
        setRestrictedMode(restricted);
        updateShowAlwaysLabel(showAlways);
        // The restricted overlay is shown only when the global restriction setting and purchased
        // are both true.
        this.restricted = SettingsStore.restrictionsEnabled && purchased;
        // The style-mode row is hidden only when the first animation is "NULL" and the panel is
        // not restricted; otherwise both mode buttons take their labels from the array.
        if (activeAnimations[0].equals("NULL") && !this.restricted) {
            styleModesRow.setVisibility(GONE);
        } else {
            styleModesRow.setVisibility(VISIBLE);
            styleMode1Button.setText(activeAnimations[0]);
            styleMode2Button.setText(activeAnimations[1]);
        }
        if (this.restricted)
            restrictedFrame.setVisibility(VISIBLE);
        else restrictedFrame.setVisibility(GONE);
    }

    public void setStylesVisible(boolean visible) {
        stylesRow.setVisibility(!visible ? GONE : VISIBLE);
    }

    public void setColor(int color) {
        this.color = color;
        colorPreview.setBackgroundColor(color);
        colorPreview.setColorFilter(color);
    }

    public void setSize(int size) {
        sizeButton.setText(String.valueOf(size));
    }

    /**
     * Built-in fonts are numbered from 1, and indices past fontCount use the second background.
     * For example, with fontCount 12, index 3 shows "4" and index 13 shows "E.2".
     */
    public void setStyleIndex(int index) {
        if (index < fontCount) {
            styleButton.setBackground(ContextCompat.getDrawable(context, R.drawable.editor_button_not_rounded));
            styleButton.setText(String.valueOf(index + 1));
        } else {
            styleButton.setBackground(ContextCompat.getDrawable(context, R.drawable.editor_button_not_rounded_second));
            styleButton.setText(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                    "E." + (index - fontCount + 1) : "E." + (index - fontCount + 1));

        }
    }


    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setButtonPressedEventListener(OnButtonPressedListener listener) {
        this.listener = listener;
    }
}
