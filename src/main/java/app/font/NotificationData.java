/*
 * Holds one notification row for display: text fields, a tinted icon, a scaled picture, the tap
 * intent and several flags. The constructor copies its positional arguments into fields whose
 * names differ from the arguments, as the constructor's comment maps them. visible, dismissible
 * and locked change only through setters. The picture bitmap belongs to this object and is freed
 * with releasePicture.
 */
package app.font;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import app.settings.SettingsStore;

public class NotificationData {
    private boolean visible;
    private boolean shown;
    private boolean dismissible;
    private boolean locked;
    
    private boolean actionable;
    private boolean expandable;
    private boolean showTimestamp;
    private boolean ongoing;
    private int priority;
    private int importance;

    private String title;
    private String subText;
    private String text;
    private String bigText;
    private String caption;
    private int quality;

    private Bitmap picture;
    private Drawable icon;

    private PendingIntent contentIntent;


    /**
     * As Service_NotificationListener builds it: getTitle() holds the notification key, getBigText()
     * the row type ("NOTIF"), getSubText() the notification's title, getText() its text,
     * getCaption() the app's label, isExpandable() the sticky flag, quality its visibility,
     * getPriority()/getImportance() its progress and progress maximum, isShowTimestamp() auto-open.
     * title and text must be non-null. caption must be a String or null, because the cast throws
     * for other CharSequence types such as spanned text.
     */
    public NotificationData(String key, String type, String title, String text, Drawable icon, CharSequence caption, PendingIntent contentIntent, boolean isSticky, int visibility, Bitmap picture, int progress, int progressMax, boolean isOngoing, boolean autoOpen) {
        this.title = key;
        this.icon = icon;
        this.subText = title;
        this.text = text;
        // Only the exact four-character string "null" is replaced by ""; every other value is kept
        // as given.
        if (this.text.equals("null")) this.text = "";
        if (this.subText.equals("null")) this.subText = "";
        this.contentIntent = contentIntent;
        this.ongoing = isOngoing;
        this.caption = (String) caption;

        this.expandable = isSticky;

        this.quality = visibility;
        // The picture is scaled by ImageUtils with the bound 470, then given rounded corners with
        // radius 8. The result replaces the argument, which is read again only for the size log
        // below.
        this.picture = ImageUtils.scaleKeepAspect(picture, 470);
        this.picture = ImageUtils.roundCorners(this.picture, 8);

        // Logs only when a picture was passed and debug logging is on. It reads this.picture's
        // byte count, so the ImageUtils helpers must return a bitmap for a non-null input.
        if (picture != null) {
            if (SettingsStore.debugLogging)
                Log.i("NOTIFX:", "Picture Size \nBefore: " + picture.getByteCount() + " Bytes\nAfter: " + this.picture.getByteCount() + " Bytes");
        }

        this.priority = progress;
        this.importance = progressMax;
        this.showTimestamp = autoOpen;
        // shown starts false explicitly; visible, dismissible and locked keep Java's default of
        // false until their setters run.
        shown = false;
        this.bigText = type;
    }

    /**
     * Recycles the bitmap and nulls the field, so a second call does nothing and getPicture
     * returns null afterwards. Any caller still holding the old bitmap must not draw it once this
     * has run.
     */
    public void releasePicture() {
        if (this.picture != null) {
            this.picture.recycle();
            this.picture = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isShown() {
        return shown;
    }
    
    public String getCaption() {
        return caption;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    /**
     * mutate() gives this drawable its own state before tinting, so the MULTIPLY filter with the
     * platform dark-theme primary text colour does not spread to other drawables loaded from the
     * same resource. The filter is reapplied on every call and the same drawable is returned. A
     * null icon is returned as null.
     */
    public Drawable getIcon(Context ctx) {
        if (this.icon != null){
            this.icon.mutate().setColorFilter(ContextCompat.getColor(ctx, android.R.color.primary_text_dark), PorterDuff.Mode.MULTIPLY);
        }
        return this.icon;
    }
    
    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public boolean isActionable() {
        return actionable;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public String getText() {
        return text;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public int getPriority() {
        return priority;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getSubText() {
        return subText;
    }

    public String getBigText() {
        return bigText;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
