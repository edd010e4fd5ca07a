/*
 * Renders one notification as a card with app name, title, content, icon, optional picture and
 * progress bar, all bound once from an inflated layout in the constructor. The setters that take a
 * readiness flag always update the visible view but record the value only when the flag is true.
 * updateViews writes the recorded title, content, icon and progress back, so shown content can be
 * changed temporarily and then restored. Colors depend on the type string, which setType must
 * supply before applyTypeColor or setNotif_Color. The remaining fields are plain state kept for
 * callers.
 */
package app.ui2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.font.FontLoader;
import app.settings.SettingsStore;

import ir.sellario.cryptowake2.R;

public class NotificationView extends LinearLayout {
    /**
     * Like autoOpen, entryKey, fullKey, isSticky, jammed, notifIntent and readyToBlacklist, this
     * is read only through its getter; no other method here acts on it.
     */
    private boolean alreadyOpened;
    private String appName;
    private boolean autoOpen;
    private Context context;
    private String entryKey;
    private String fullKey;
    private LinearLayout frameView;
    private ImageView iconView;
    private ImageView pictureView;
    private boolean isSticky;
    private boolean jammed;
    /**
     * Recorded by the readiness-flagged setters and written back to the views by updateViews.
     */
    private String notifContent;
    private int progress;
    private int max;
    private TextView appNameView;
    private TextView titleView;
    private TextView contentView;
    /**
     * Mutable copy made by setPicture and recycled when the view is detached.
     */
    private Bitmap pictureBitmap;
    private ProgressBar progressBar;
    private boolean pressed;
    private PendingIntent notifIntent;
    private boolean readyToBlacklist;
    private String type;
    private Drawable iconDrawable;
    private String notifTitle;

    public NotificationView(Context context) {
        super(context);
        this.pressed = false;
        this.jammed = false;
        this.alreadyOpened = false;
        // Binds every child view; all other methods assume these references are set.
        initViews(context);
    }

    private void initViews(Context context) {
        View parent = inflate(context, R.layout.custom_notification_view, this);
        this.context = context;
        this.frameView = parent.findViewById(R.id.notif_frame);
        this.iconView = parent.findViewById(R.id.notif_icon);
        this.appNameView = parent.findViewById(R.id.notif_appname);
        this.titleView = parent.findViewById(R.id.notif_title);
        this.contentView = parent.findViewById(R.id.notif_content);
        this.pictureView = parent.findViewById(R.id.notif_picture);
        this.progressBar = parent.findViewById(R.id.notif_progress);
    }

    public void animateIcon() {
        if (!SettingsStore.notifIconAnimation || SettingsStore.animationsSuppressed) {
            return;
        }
        // Each pass lasts an integer two-fifths of the setting: 1000 gives 200*2 = 400, and 12
        // gives 2*2 = 4 because the division truncates first.
        long duration = SettingsStore.animationsDuration / 5 * 2;
        ImageView target = this.iconView;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 1.4f),
                PropertyValuesHolder.ofFloat("scaleY", 1.4f));
        animator.setDuration(duration);
        // A repeat count of 5 gives six passes. Mode 2 is ValueAnimator.REVERSE, so the passes
        // alternate between growing to 1.4 and shrinking back, and the even pass count ends at the
        // starting scale.
        animator.setRepeatCount(5);
        animator.setRepeatMode(2);
        animator.start();
    }

    public boolean isJammed() {
        return this.jammed;
    }

    public void applyIconDrawable() {
        this.iconView.setImageDrawable(this.iconDrawable);
    }

    /**
     * Restores the recorded values, undoing any text, icon or progress shown by a setter called
     * with its flag false.
     */
    public void updateViews() {
        this.titleView.setText(this.notifTitle);
        this.contentView.setText(this.notifContent);
        this.iconView.setImageDrawable(this.iconDrawable);
        this.progressBar.setProgress(this.progress);
        this.progressBar.setMax(this.max);
    }

    public void applyTypeColor(int baseColor, int opacity) {
        int red;
        int green;
        int blue;
        Drawable background = this.frameView.getBackground();
        // Only baseColor's alpha is used, scaled by opacity: alpha 255 with opacity 1 stays 255,
        // and opacity 0 gives a fully transparent fill. The color channels come from the type's
        // SettingsStore triple.
        int alpha = Math.round(Color.alpha(baseColor) * opacity);
        char c = 65535;
        // Each hash branch is confirmed with equals, so c becomes 0, 1 or 2 only for the exact
        // strings ALERT, ERROR or NOTIF. A null type throws NullPointerException here.
        int hashCode = this.type.hashCode();
        if (hashCode != 62361916) {
            if (hashCode != 66247144) {
                if (hashCode == 74471184 && this.type.equals("NOTIF")) {
                    c = 2;
                }
            } else if (this.type.equals("ERROR")) {
                c = 1;
            }
        } else if (this.type.equals("ALERT")) {
            c = 0;
        }
        if (c == 0) {
            red = SettingsStore.alertRgb[0];
            green = SettingsStore.alertRgb[1];
            blue = SettingsStore.alertRgb[2];
        } else if (c != 1) {
            red = SettingsStore.notifRgb[0];
            green = SettingsStore.notifRgb[1];
            blue = SettingsStore.notifRgb[2];
        } else {
            red = SettingsStore.errorRgb[0];
            green = SettingsStore.errorRgb[1];
            blue = SettingsStore.errorRgb[2];
        }
        int argb = Color.argb(alpha, red, green, blue);
        // The frame background is recolored in place only for these three drawable kinds; any
        // other background is left unchanged.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(argb);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(argb);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(argb);
        }
    }

    public void setContent(String title, boolean isReady) {
        this.contentView.setText(title);
        // Recorded only when ready, so a later updateViews replaces temporary text with the
        // recorded text.
        if (isReady) {
            this.notifContent = title;
        }
    }

    public boolean getAlreadyOpened() {
        return this.alreadyOpened;
    }

    public String getAppName() {
        return this.appName;
    }

    public boolean getAutoOpen() {
        return this.autoOpen;
    }

    public String getEntryKey() {
        return this.entryKey;
    }

    public String getFullKey() {
        return this.fullKey;
    }

    public boolean getIsSticky() {
        return this.isSticky;
    }

    public String getNotifTitle() {
        return this.notifTitle;
    }

    public PendingIntent getNotif_Intent() {
        return this.notifIntent;
    }

    public boolean getReadyToBlacklist() {
        return this.readyToBlacklist;
    }

    public String getType() {
        return this.type;
    }

    public void setIcon(Drawable drawable, boolean isReady) {
        this.iconView.setImageDrawable(drawable);
        if (isReady) {
            this.iconDrawable = drawable;
        }
    }

    /**
     * A given bitmap is shown at once, and a null one leaves the previous picture. With z true, a
     * mutable copy is also kept so onDetachedFromWindow can recycle it.
     */
    public void setPicture(Bitmap bitmap, boolean z) {
        if (bitmap != null) {
            this.pictureView.setImageBitmap(bitmap);
        }
        if (z && bitmap != null) {
            this.pictureBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    public void setProgressValues(int value, int max, boolean z) {
        // A max of zero hides the bar, but the value and max are still applied and recorded.
        this.progressBar.setVisibility(max == 0 ? GONE : VISIBLE);
        this.progressBar.setProgress(value);
        this.progressBar.setMax(max);
        if (z) {
            this.progress = value;
            this.max = max;
        }
    }

    public void setTitle(String title, boolean isReady) {
        this.titleView.setText(title);
        if (isReady) {
            this.notifTitle = title;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bitmap = this.pictureBitmap;
        // Only the copy kept by setPicture is recycled, and only once; the bitmap shown in
        // pictureView is not touched.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.pictureBitmap.recycle();
        this.pictureBitmap = null;
    }

    public void setAlreadyOpened(boolean opened) {
        this.alreadyOpened = opened;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setEntryKey(String key) {
        this.entryKey = key;
    }

    public void setFullKey(String key) {
        this.fullKey = key;
    }

    public void setIsSticky(boolean sticky) {
        this.isSticky = sticky;
    }

    public void setJammed(boolean jammed) {
        this.jammed = jammed;
    }

    /**
     * Stored and shown at once, with no readiness flag.
     */
    public void setNotif_AppName_Text(String appName) {
        this.appName = appName;
        this.appNameView.setText(appName);
    }

    public void setNotif_Color(int color) {
        int tint;
        char c = 65535;
        // Same exact-string type matching as applyTypeColor, with the same null-type failure.
        int hashCode = this.type.hashCode();
        if (hashCode != 62361916) {
            if (hashCode != 66247144) {
                if (hashCode == 74471184 && this.type.equals("NOTIF")) {
                    c = 2;
                }
            } else if (this.type.equals("ERROR")) {
                c = 1;
            }
        } else if (this.type.equals("ALERT")) {
            c = 0;
        }
        // ALERT gets the fixed tint -1 and ERROR the fixed tint -65536; only other types use the
        // color argument.
        if (c == 0) {
            tint = -1;
        } else if (c != 1) {
            tint = color;
        } else {
            tint = -65536;
        }
        this.iconView.setColorFilter(tint);
        this.appNameView.setTextColor(tint);
        this.titleView.setTextColor(tint);
        this.contentView.setTextColor(tint);
        // SRC_IN replaces the progress drawable's colors with the tint while keeping its own alpha
        // shape.
        this.progressBar.getProgressDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    public void setNotif_Font(String fontName) {
        FontLoader loader = new FontLoader();
        Typeface typeface = loader.loadTypeface(this.context, fontName);
        this.appNameView.setTypeface(typeface);
        this.titleView.setTypeface(typeface);
        this.contentView.setTypeface(typeface);
    }

    public void setNotif_Intent(PendingIntent intent) {
        this.notifIntent = intent;
    }

    public void setNotif_Size_Icons(int size) {
        // Converts dp to pixels by screen density, and the int cast below truncates: 48 at density
        // 2.0 becomes 96 px.
        float converted = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
        // The cast expects LinearLayout parameters on the icon; any other parameter type throws
        // ClassCastException.
        LayoutParams layoutParams = (LayoutParams) this.iconView.getLayoutParams();
        layoutParams.width = (int) converted;
        layoutParams.height = layoutParams.width;
        this.iconView.setLayoutParams(layoutParams);
    }

    public void setNotif_Size_Texts(int size) {
        // The title is three sp larger than the name and content: 12 gives 15, 18 and 15 sp.
        this.appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 3);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 6);
        this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 3);
    }

    public void setPackageName(String packageName) {
    }

    public void setReadyToBlacklist(boolean ready) {
        this.readyToBlacklist = ready;
    }

    public void setType(String type) {
        this.type = type;
    }
}
