/*
 * Shows an incoming caller's number, name and photo, with answer and reject icons that act on the
 * ringing call through TelecomManager. The constructor inflates the layout and wires both icons to
 * this view's onClick, so the setters can be called any time after construction. Call actions run
 * only on API 28 and above and only when ANSWER_PHONE_CALLS is granted; otherwise a tap just logs.
 * The colour setter tints text and icons alike, while the font setter changes the number alone.
 */
package ir.sellario.cryptowake2.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.font.FontLoader;

import ir.sellario.cryptowake2.R;

public class Custom_Caller_View extends LinearLayout implements View.OnClickListener {
    private String tag;
    private Context context;
    private TextView numberView;
    private TextView nameView;
    private ImageView photoView;
    private ImageView answerView;
    private ImageView rejectView;
    private RelativeLayout frameView;
    private boolean flag=false;

    public Custom_Caller_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Finds each child once and keeps it in a field; the setters below dereference these fields,
     * so the inflated layout must contain all six ids.
     */
    private void initViews(final Context context) {
        View v = inflate(context, R.layout.custom_caller_view, this);

        this.context=context;
        // The simple class name serves as the log tag for the click traces below.
        this.tag = this.getClass().getSimpleName();
        frameView = (RelativeLayout) v.findViewById(R.id.aod_caller_custom_frame);
        numberView = (TextView) v.findViewById(R.id.aod_caller_number);
        nameView = (TextView) v.findViewById(R.id.aod_caller_name);
        photoView = (ImageView) v.findViewById(R.id.aod_pedometer_icon);
        answerView = (ImageView) v.findViewById(R.id.aod_caller_answer);
        rejectView = (ImageView) v.findViewById(R.id.aod_caller_reject);
        answerView.setOnClickListener(this);
        rejectView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.d(tag,"CLICKED");
        switch (view.getId()) {
            case R.id.aod_caller_answer:
                Log.d(tag,"CLICKED-ANSWER");
                // Below API 28 both cases fall through to break and do nothing, since
                // acceptRingingCall and endCall are only used from that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (tm != null) {
                        // Without the permission the method returns at once, which has the same
                        // effect as the break below because nothing follows the switch.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)
                        {
                            return;
                        } else
                        tm.acceptRingingCall();
                    }
                }
                break;
            case R.id.aod_caller_reject:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    // Ending a call is gated on the same ANSWER_PHONE_CALLS permission as
                    // answering.
                    if (tm != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                        tm.endCall();
                    }
                }
                break;

        }
    }
    /**
     * Reports the click as handled regardless of what the super call returns.
     */
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }

    public void setCaller_Visibility (int visibility){
        frameView.setVisibility(visibility);
    }

    public void setCaller_Color(int color) {
        numberView.setTextColor(color);
        nameView.setTextColor(color);
        answerView.setColorFilter(color);
        rejectView.setColorFilter(color);
    }

    public void setCaller_Number(String text) {
        numberView.setText(text);
    }

    public void setCaller_Name(String text) {
        nameView.setText(text);
    }

    public void setCaller_Photo_Resource(Drawable resource) {
        photoView.setImageDrawable(resource);
    }
    /**
     * A null URI falls back to the bundled intro_recording drawable, so the slot does not keep the
     * previous caller's photo.
     */
    public void setCaller_Photo_URI(Uri Uri) {
        if(Uri!=null) photoView.setImageURI(Uri);
         else
        photoView.setImageResource(R.drawable.intro_recording);
    }

    public void setCaller_Photo_Visibility(int visibility) {photoView.setVisibility(visibility);
    }

    public void setCaller_Font(String font) {
        // Loads a new Typeface on each call; only the number text takes it, and the name keeps its
        // layout font.
        Typeface typeface=(new FontLoader()).loadTypeface(context,font);
        numberView.setTypeface(typeface);

    }

}
