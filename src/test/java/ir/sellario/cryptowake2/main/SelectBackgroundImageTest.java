/*
 * Checks Select_Background_Image from start to finish. A gallery pick is decoded, cropped to the
 * screen's shape, tinted, darkened and written as bg_pic_back_final.png in the cache images
 * folder. The AOD then shows that same bitmap as its background. A file that is not an image, and
 * a wallpaper answer with no image, must both end the screen without writing the file. A built-in
 * two-layer background chosen in MainActivity's theme pager must write both layer files. Worker
 * threads post back to the main looper, so waitFor advances that looper and sleeps until a
 * condition holds or 10 seconds pass.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

/**
 * NATIVE graphics make Bitmap pixels, compress and decode real, which the pixel checks rely on;
 * the two-layer test switches back to LEGACY.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SelectBackgroundImageTest.DecodingMediaStore.class)
public class SelectBackgroundImageTest {

    /**
     * Robolectric's own MediaStore.Images.Media.getBitmap returns a blank 100x100 bitmap; this
     * decodes the Uri's content as Android does, and like Android 10+ refuses what is no image.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Try-with-resources closes the stream whether decoding succeeds or not.
            // BitmapFactory.decodeStream returns null rather than throwing for bytes it cannot
            // decode, hence the explicit IOException.
            try (InputStream in = resolver.openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("Not an image: " + uri);
                return bitmap;
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All three tests look for the written layer files in this folder.
     */
    private final File images = new File(app.getCacheDir(), "images");

    @Before
    public void forgetOtherTestsFolders() {
        // FileProvider keeps the folders of the first app it served; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    // the worker threads post to the main thread: run it (and its clock) until done holds
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // When the 10 seconds run out, the loop stops quietly and the assertTrue below fails the
        // test with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // the settings menu's "pick an image" entry, answered by the gallery with file
    private Activity pickFromGallery(File file) {
        Activity activity = Robolectric.buildActivity(Select_Background_Image.class,
                MenuEntry.intent(Preferences_Menu.Prefs_1contents_16background.class, "Pick an image")).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Once set up, the activity has already asked for a result through a chooser intent. The
        // test answers that same intent with the file's Uri as the picked data.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return activity;
    }

    @Test
    public void pickedPngIsCroppedTintedBlurredDarkenedWrittenAndShownOnTheAod() throws Exception {
        // The three values are written first and loadPrefs copies them into SettingsStore before
        // the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Background_Tint_Color", 0xFF8080FF)
                .putInt("Background_Blur_Amount", 2).putInt("Background_Dark_Amount", 5).commit();
        SettingsStore.loadPrefs(app);
        File png = new File(app.getFilesDir(), "photo.png");
        // A single flat colour makes every pixel equal, so the centre pixel after crop, blur and
        // scale shows only the tint and the darkening. PNG is lossless, so the colour is stored
        // exactly.
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 40));
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity activity = pickFromGallery(png);
        // the scaled image is in the cropper once the "Preparing" progress dialog has gone
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Tapping btn_crop_load starts the work that ends with the result file being written;
        // waitFor polls for that file.
        activity.findViewById(R.id.btn_crop_load).performClick();
        File result = new File(images, "bg_pic_back_final.png");
        waitFor(result::exists);

        Bitmap background = BitmapFactory.decodeFile(result.getPath());
        // cropped to the screen's shape
        assertEquals((double) SettingsStore.screenWidth / SettingsStore.screenHeight,
                (double) background.getWidth() / background.getHeight(), 0.02);
        // multiplied by the tint, then 5 dark steps (50) taken off: (200,100,40) -> (100,50,40) -> (50,0,0)
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // A tolerance of 3 per channel allows for rounding in scaling and blurring.
        assertEquals(50, Color.red(pixel), 3);
        assertEquals(0, Color.green(pixel), 3);
        assertEquals(0, Color.blue(pixel), 3);
        // The read defaults to true, so this passes only if a single-layer background wrote the
        // flag as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Background_Is_2_Layered", true));
        assertTrue(activity.isFinishing());
        // back to the background page of the settings menu
        assertEquals(Preferences_Menu.Prefs_1contents_16background.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // with the AOD on, the screen going off shows it behind the widgets
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A sticky battery broadcast (80 of 100) is in place before this point. Initialized and
        // Theme_Initialized mark setup as done, and Service_AOD_Enabled turns the AOD on, so that
        // the screen-off broadcast below shows the overlay.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("Initialized", true).putBoolean("Theme_Initialized", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        // The overlay root's background must be a BitmapDrawable of the same width and the same
        // centre pixel as the written file.
        Bitmap shown = ((BitmapDrawable) AodOverlay.root().getBackground()).getBitmap();
        assertEquals(background.getWidth(), shown.getWidth());
        assertEquals(pixel, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void pickedFileThatIsNoImageIsRefused() throws Exception {
        // Text bytes make decodeStream return null, so the shadow throws IOException. The screen
        // must then show a toast, finish, and write no background file.
        File text = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        Activity activity = pickFromGallery(text);
        waitFor(activity::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(images, "bg_pic_back_final.png").exists());

        // a wallpaper chooser that answers OK with no image
        Activity wallpaper = Robolectric.buildActivity(Select_Background_Image.class,
                MenuEntry.intent(Preferences_Menu.Prefs_1contents_16background.class, "Use a wallpaper")).setup().get();
        ShadowActivity shadow = shadowOf(wallpaper);
        // The answer is RESULT_OK but carries no data Uri; the activity must still finish.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(wallpaper.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the native graphics of the host aborts on two drawing threads at once
    public void builtInTwoLayerBackgroundWritesBothLayers() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Initialized", true)
                .putBoolean("Theme_Initialized", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.theme_pager);
        // Page 2 of the theme pager holds the backgrounds grid; idle lets the pager create that
        // page before the grid is looked up.
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) tabs.findViewById(R.id.gridview_backgrounds)).performItemClick(null, 1, 0); // "Waves 2L"

        // Robolectric records the started intent but does not launch it, so the test builds
        // Select_Background_Image from that intent itself.
        Activity activity = Robolectric.buildActivity(Select_Background_Image.class, shadowOf(main).getNextStartedActivity()).setup().get();
        File back = new File(images, "bg_pic_back_final.png");
        File front = new File(images, "bg_pic_front_final.png");
        // The two files and the finish can come in any order, so a single wait covers all three.
        waitFor(() -> back.exists() && front.exists() && activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Background_Is_2_Layered", false));
        assertEquals("Waves 2L", PreferenceManager.getDefaultSharedPreferences(app).getString("Background_Default", ""));
    }
}
