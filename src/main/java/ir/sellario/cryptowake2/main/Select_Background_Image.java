/*
 * Gets an image from a gallery pick, a share or view intent, or app resource ids passed in extras,
 * downscales it to the screen size, and writes it as a PNG in the cache "images" directory. It
 * then either shows an interactive crop view or crops automatically, and applies tint, blur and
 * brightness to produce a final PNG. onCreate picks the path from the "INTERNAL_JOB" extra, and
 * startPreparing does the decoding and file work on a background thread that posts results back to
 * the UI thread. In the manual path, the crop button makes the crop view save the cropped file,
 * and onCroppedRegionSaved filters it. In the two-layer path, pendingCrops counts the worker
 * threads so that only the last one finishes the activity. Filter amounts and screen size come
 * from shared SettingsStore fields, and finishing may open the background settings screen.
 */
package ir.sellario.cryptowake2.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.steelkiwi.cropiwa.CropIwaView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import app.font.FontStyleSpan;
import app.font.ImageUtils;
import app.settings.SettingsStore;
import app.ui3.AspectRatio;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click listener for both buttons and as the crop view's save-complete and error
 * listener, all registered in onCreate.
 */
public class Select_Background_Image extends AppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener, CropIwaView.CropSaveCompleteListener, CropIwaView.ErrorListener {

    private ImageView imageView;
    private TextView statusView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * "YES" unless the "OPEN_SETTINGS" extra gives another value; only "YES" makes
     * openSettingsIfNeeded launch the settings screen.
     */
    private String openSettings;
    private Button cropButton;
    private ImageButton rotateButton;
    private String tag;
    /**
     * Created lazily by showProgressDialog and reused for every message; the completion and error
     * paths cancel it.
     */
    private ProgressDialog progressDialog;
    private CropIwaView cropView;
    /**
     * Number of automatic crop jobs still running; set to 2 before the two-layer threads start,
     * and decremented once per cropAndApplyEffects call.
     */
    private final AtomicInteger pendingCrops = new AtomicInteger();

    /**
     * Reads inputFilename from the cache "images" directory and applies three steps in order: tint
     * (skipped when color is -1), blur (skipped at radius 0) and brightness (skipped at 0,
     * otherwise scaled by 10, so 5 becomes 50). Each skipped step passes the previous bitmap on,
     * so with all three skipped the decoded image is saved unchanged under outputFilename. If the
     * input file does not exist, nothing is shown or written.
     */
    private void applyFilters(String inputFilename, String outputFilename, int color, int blurRadius, int brightness) {
        Log.d(tag, "Apply_Filters_On_Image " + color + " " + blurRadius + " " + brightness);
        File cacheDirectory = new File(getCacheDir(), "images");
        File inputFileInstance = new File(cacheDirectory, inputFilename);
        if (inputFileInstance.exists()) {
            Bitmap originalBitmap = BitmapFactory.decodeFile(inputFileInstance.getAbsolutePath());
            // runOnUiThread queues the preview when this runs on a worker thread (as from
            // cropAndApplyEffects) and runs it at once when already on the UI thread.
            runOnUiThread(() -> showOriginal(originalBitmap));
            // Apply tint color
            Bitmap colorBitmap = originalBitmap;
            if (color != -1) {
                colorBitmap = ImageUtils.applyPorterDuffTint(originalBitmap, color, PorterDuff.Mode.MULTIPLY);
            }
            // The lambda needs an effectively final copy, because colorBitmap may be reassigned
            // above.
            Bitmap finalColorBitmap = colorBitmap;
            runOnUiThread(() -> showColorFiltered(finalColorBitmap));
            // apply blur
            Bitmap blurredBitmap = colorBitmap;
            if (blurRadius != 0) {
                blurredBitmap = ImageUtils.stackBlur(colorBitmap, 1.0f, blurRadius);
            }
            Bitmap finalBlurredBitmap = blurredBitmap;
            // This shows the blurred bitmap, before the brightness step.
            runOnUiThread(() -> showBrightnessAdjusted(finalBlurredBitmap));
            // apply brightness
            Bitmap brightnessAdjustedBitmap = blurredBitmap;
            if (brightness != 0) {
                brightnessAdjustedBitmap = ImageUtils.adjustBrightness(blurredBitmap, brightness * 10);
            }
            Bitmap finalBrightnessAdjustedBitmap = brightnessAdjustedBitmap;
            runOnUiThread(() -> showFinalResult(finalBrightnessAdjustedBitmap));
            // image save
            File outputFile = new File(cacheDirectory, outputFilename);
            // try-with-resources closes the stream; an IOException is only printed, so callers get
            // no sign that the final file was not written.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                brightnessAdjustedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the resized name to its cropped and final names, crops to
     * SettingsStore.aspectRatio, filters, then finishes the activity. It runs on the preparing
     * thread, not the UI thread.
     */
    private void cropAndApplyEffects(String inputFilenameResized) {
        // The names stay empty and type_of_image stays 1 unless the input is one of the two
        // recognised resized names; type 1 is the back layer and type 2 the front.
        String outputFilenameFinal = "";
        String outputFilenameCropped = "";
        int type_of_image = 1;
        if (inputFilenameResized.equals("bg_pic_back_smaller.png")) {
            outputFilenameCropped = "bg_pic_back_cropped.png";
            outputFilenameFinal = "bg_pic_back_final.png";
            type_of_image = 1;
        }
        if (inputFilenameResized.equals("bg_pic_front_smaller.png")) {
            outputFilenameCropped = "bg_pic_front_cropped.png";
            outputFilenameFinal = "bg_pic_front_final.png";
            type_of_image = 2;
        }
        String outputFilenameFinal1 = outputFilenameFinal;
        File cacheDirectory = new File(getCacheDir(), "images");
        File inputFileInstance = new File(cacheDirectory, inputFilenameResized);
        File OutputFileInstance = new File(cacheDirectory, outputFilenameCropped);
        FileProvider.getUriForFile(this, "ir.sellario.cryptowake2.provider", inputFileInstance);
        // Crops to SettingsStore.aspectRatio and writes the result as the "cropped" file, which is
        // the input that applyFilters reads below.
        Bitmap originalBitmap = ImageUtils.cropToAspectRatio(BitmapFactory.decodeFile(inputFileInstance.getAbsolutePath()), SettingsStore.aspectRatio);
        try (FileOutputStream fos = new FileOutputStream(OutputFileInstance)) {
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int brightnessFinal = SettingsStore.backgroundDarkAmount;
        // The back layer gets one extra darkness step, capped at 25: an amount of 10 becomes 11,
        // while 25 stays 25. The front layer keeps the setting as it is.
        if (type_of_image == 1) brightnessFinal = Math.min(brightnessFinal + 1, 25);
        applyFilters(outputFilenameCropped, outputFilenameFinal1, SettingsStore.backgroundTintColor, SettingsStore.backgroundBlurAmount, brightnessFinal);
        // This is posted after the previews that applyFilters queued, so those run before the
        // activity finishes. Only the last call to complete schedules the finish.
        if (pendingCrops.decrementAndGet() <= 0) new Handler(Looper.getMainLooper()).postDelayed(() -> finishAndReturn(), 200);
    }

    /**
     * Changes the message of the single shared dialog and shows it; the asset font is loaded on
     * each call and applied across the whole message.
     */
    private void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, 4);
        }
        SpannableString spanMessage = new SpannableString(text);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FjallaOne.ttf");
        spanMessage.setSpan(new RelativeSizeSpan(1.0f), 0, spanMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanMessage.setSpan(new FontStyleSpan("", font), 0, spanMessage.length(), 0);
        progressDialog.setMessage(spanMessage);
        progressDialog.show();
    }

    /**
     * Asks the crop view to write its current crop region as a PNG to sourceUri; the result
     * arrives later in onCroppedRegionSaved or onError.
     */
    private void saveCroppedImage(Uri sourceUri) {
        cropView.crop(new CropIwaSaveConfig.Builder(sourceUri).setCompressFormat(Bitmap.CompressFormat.PNG).setQuality(90).build());
    }

    // Downscale the image to the screen size
    private void saveScaledImage(Uri sourceUri, String outputFileName_Smaller) {
        Bitmap originalImage = null;
        try {
            originalImage = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), sourceUri);
            // A zero screen size means it has not been measured yet; it is read once from the
            // default display and cached in SettingsStore for later calls and for openCropper.
            if (SettingsStore.screenWidth == 0 || SettingsStore.screenHeight == 0) {
                Display display = ((WindowManager) Cryptowake2.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                SettingsStore.screenWidth = size.x;
                SettingsStore.screenHeight = size.y;
            }

            // Scales the bitmap using the cached screen width and height.
            Bitmap scaledImage = ImageUtils.decreaseToMatchSmallerSize(originalImage, SettingsStore.screenWidth, SettingsStore.screenHeight);

            // save the image to the internal cache directory
            File cacheDirectory = new File(getApplicationContext().getCacheDir(), "images");
            // Creates the "images" directory; the later writes in this class assume it exists, and
            // they run only after this preparation step.
            cacheDirectory.mkdirs();
            File outputFileSmaller = new File(cacheDirectory, outputFileName_Smaller);
            try (FileOutputStream fos = new FileOutputStream(outputFileSmaller)) {
                scaledImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows the dialog on the caller's thread and moves decoding and file I/O to a new thread. In
     * the two-layer path, two calls run concurrently and share the same dialog.
     */
    private void startPreparing(Uri sourceUri, String OutputFileNameResized, boolean crop) {
        showProgressDialog("Preparing for your screen size ..");
        new Thread(() -> prepareImage(sourceUri, OutputFileNameResized, crop)).start();
    }

    // Function to display the original image
    private void showOriginal(Bitmap bitmap) {
        // The same guard appears in each preview method, so a bitmap recycled elsewhere is never
        // set on the view.
        if (!bitmap.isRecycled()) imageView.setImageBitmap(bitmap);
    }

    // Function to display the color-filtered image
    private void showColorFiltered(Bitmap bitmap) {
        if (!bitmap.isRecycled()) imageView.setImageBitmap(bitmap);
    }

    // Function to display the blurred image
    private void showBrightnessAdjusted(Bitmap bitmap) {
        if (!bitmap.isRecycled()) imageView.setImageBitmap(bitmap);
    }

    // Function to display the final processed image
    private void showFinalResult(Bitmap finalBitmap) {
        if (!finalBitmap.isRecycled()) imageView.setImageBitmap(finalBitmap);
    }

    /**
     * Target of the delayed post in cropAndApplyEffects; it closes the dialog if it is still up,
     * may open settings, then closes this activity.
     */
    private void finishAndReturn() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        openSettingsIfNeeded();
        finish();
    }

    /**
     * When crop is false, the user still has to crop, so the resized file is opened in the crop
     * view. When crop is true, the finish has already been scheduled through pendingCrops, so only
     * the dialog is closed.
     */
    private void onPreparationDone(boolean crop, String OutputFileNameResized) {
        progressDialog.cancel();
        if (!crop) openCropper(OutputFileNameResized);
    }

    /**
     * Runs on the worker thread started by startPreparing. The old resized file is deleted first
     * so that the existence check reflects only this run.
     */
    private void prepareImage(Uri sourceUri, String OutputFileNameResized, boolean crop) {
        File scaledFile = new File(new File(getCacheDir(), "images"), OutputFileNameResized);
        scaledFile.delete();
        saveScaledImage(sourceUri, OutputFileNameResized);
        if (!scaledFile.exists()) {
            // The error is reported on the UI thread; onError shows a toast, closes the dialog and
            // finishes the activity.
            runOnUiThread(() -> onError(new IOException("Image could not be read")));
            return;
        }
        if (crop) {
            // Only the dialog text is changed on the UI thread; the crop and filter work continues
            // here on the worker thread.
            runOnUiThread(() -> showProgressDialog("Cropping and applying effects.."));
            cropAndApplyEffects(OutputFileNameResized);
        }
        runOnUiThread(() -> onPreparationDone(crop, OutputFileNameResized));
    }

    /**
     * Opens Preferences_Menu directly on the background fragment without headers;
     * FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once the user leaves it.
     */
    private void openSettingsIfNeeded() {
        if (openSettings.equals("YES")) {
            Intent i = new Intent(this, Preferences_Menu.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Preferences_Menu.Prefs_1contents_16background.class.getName());
            startActivity(i);
        }
    }


    /**
     * Loads the resized file into the crop view through a FileProvider content URI. The overlay
     * frame is fixed, non-dynamic and without a grid, with the ratio screenWidth:screenHeight,
     * which prepareImage has already measured by this point.
     */
    private void openCropper(String outputFileName_Smaller) {
        File cacheDirectory = new File(getApplicationContext().getCacheDir(), "images");
        File outputFileSmaller = new File(cacheDirectory, outputFileName_Smaller);
        Uri resultUri = FileProvider.getUriForFile(getApplicationContext(), "ir.sellario.cryptowake2.provider", outputFileSmaller);
        Log.d(tag, "Result Uri: " + resultUri.getPath());

        // Setup the image cropper
        cropView.setImageUri(resultUri); // Set the Uri into the crop view
        cropView.configureOverlay()
                .setDynamicCrop(false)
                .setShouldDrawGrid(false)
                .setCornerStrokeWidth(8)
                .setAspectRatio(new AspectRatio(SettingsStore.screenWidth, SettingsStore.screenHeight)) // Set the crop viewport aspect ratio
                .apply();
    }

    /**
     * Handles a single image shared through EXTRA_STREAM; it is prepared as the back layer and
     * opened in the manual cropper.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.d(tag, "handleSendImage Uri: " + imageUri.getPath());
            startPreparing(imageUri, "bg_pic_back_smaller.png", false);
        }
    }

    /**
     * Only logs each URI from EXTRA_STREAM.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {
                Log.d(tag, "handleSendMultipleImages Uri: " + imageUri.getPath());
            }
        }
    }

    /**
     * Same as handleSendImage, but the URI comes from the intent data instead of an extra.
     */
    void handleViewImage(Intent intent) {
        Uri imageUri = intent.getData();
        if (imageUri != null) {
            Log.d(tag, "handleSendImage Uri: " + imageUri.getPath());
            startPreparing(imageUri, "bg_pic_back_smaller.png", false);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d(tag, "onError " + e.getMessage());
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        progressDialog.cancel();
        finish();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // No implementation needed
    }

    @Override
    public void onCroppedRegionSaved(Uri saveUri) {
        Log.d(tag, "onCroppedRegionSaved croppedUri:" + saveUri.getPath());
        // Back image
        applyFilters("bg_pic_back_cropped.png", "bg_pic_back_final.png", SettingsStore.backgroundTintColor, SettingsStore.backgroundBlurAmount, SettingsStore.backgroundDarkAmount);
        if (null != progressDialog) progressDialog.cancel();
        openSettingsIfNeeded();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "Result returned to activity. ReqCode:" + requestCode + " ResCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (112233):
                    if (data != null && data.getData() != null) startPreparing(data.getData(), "bg_pic_back_smaller.png", false);
                    return;
                case 332211:
                    if (data != null && data.getData() != null) {
                        Log.d("TAG", "onActivityResult data:" + data.getData().toString());
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), "Image Provider Error, No data!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    return;
            }
        }
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_crop_load) {
            showProgressDialog("Cropping and applying effects..");
            // Save the cropped image
            File cacheDirectory = new File(getCacheDir(), "images");
            File croppedFileBack = new File(cacheDirectory, "bg_pic_back_cropped.png");
            Uri croppedUriBack = FileProvider.getUriForFile(this, "ir.sellario.cryptowake2.provider", croppedFileBack);
            saveCroppedImage(croppedUriBack);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background_image);
        Log.d(tag, "onCreate");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        tag = getClass().getSimpleName();

        // Initialize UI elements
        // Binding the element in view (R.id...) to the matching View variable.
        cropView = findViewById(R.id.crop_view);
        cropView.setCropSaveCompleteListener(this);  // Register for crop-complete callbacks
        cropView.setErrorListener(this); // Register for error callback
        imageView = findViewById(R.id.image_view);
        statusView = findViewById(R.id.text_status);
        statusView.setVisibility(View.GONE);
        cropButton = findViewById(R.id.btn_crop_load);
        rotateButton = findViewById(R.id.btn_rotate);
        rotateButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setVisibility(View.GONE);

        Resources mResources = getApplicationContext().getResources();
        Intent receivedIntent = getIntent();
        // Intents without "INTERNAL_JOB" come from outside the app and take the NOT_INTERNAL
        // branch, which dispatches on the intent action.
        String Job = (receivedIntent.getStringExtra("INTERNAL_JOB") != null) ? receivedIntent.getStringExtra("INTERNAL_JOB").toString() : "NOT_INTERNAL";
        openSettings = (receivedIntent.getStringExtra("OPEN_SETTINGS") != null) ? receivedIntent.getStringExtra("OPEN_SETTINGS") : "YES";
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();
        Log.d(tag, "Intent Job: " + Job + " Type:" + receivedType);
        switch (Job) {
            case "WALLPAPER_PICKER":
                // Each internal job records whether the background has two layers, both in
                // preferences and in the in-memory SettingsStore field that other code reads.
                prefsEditor.putBoolean("Background_Is_2_Layered", false);
                prefsEditor.apply();
                SettingsStore.backgroundIs2Layered = false;
                // Create an intent for selecting a wallpaper
                Intent wallpaperPickerIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
                Intent chooserIntent = Intent.createChooser(wallpaperPickerIntent, "Select Wallpaper");
                // The request codes used here must match the cases in onActivityResult.
                startActivityForResult(chooserIntent, 332211);
                break;
            case "IMAGE_PICKER":
                prefsEditor.putBoolean("Background_Is_2_Layered", false);
                prefsEditor.apply();
                SettingsStore.backgroundIs2Layered = false;
                Intent galleryImagePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryImagePickerIntent.setType("image/*");
                Intent chooser = Intent.createChooser(galleryImagePickerIntent, "Choose Background Image");
                startActivityForResult(chooser, 112233);
                break;
            case "DEFAULT_SELECTOR_2L":
                prefsEditor.putBoolean("Background_Is_2_Layered", true);
                prefsEditor.apply();
                SettingsStore.backgroundIs2Layered = true;
                // Resource ids come from extras, with 0 as the fallback.
                int imageNameFront = (receivedIntent.getStringExtra("INTERNAL_JOB") != null) ? receivedIntent.getIntExtra("DRAWABLE_NAME_FRONT", 0) : 0;
                int imageNameBack = (receivedIntent.getStringExtra("INTERNAL_JOB") != null) ? receivedIntent.getIntExtra("DRAWABLE_NAME_BACK", 0) : 0;

                // Uris for the default front and back drawable images
                Uri selectedDefaultImageFront = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(mResources.getResourcePackageName(imageNameFront))
                        .appendPath(mResources.getResourceTypeName(imageNameFront))
                        .appendPath(mResources.getResourceEntryName(imageNameFront))
                        .build();
                Uri selectedDefaultImageBack = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(mResources.getResourcePackageName(imageNameBack))
                        .appendPath(mResources.getResourceTypeName(imageNameBack))
                        .appendPath(mResources.getResourceEntryName(imageNameBack))
                        .build();
                // Resize both layers to the screen size, then crop and apply effects
                cropButton.setVisibility(View.INVISIBLE); //Hide the button
                // Front and back are prepared on two parallel threads, both with crop true, so no
                // cropper is shown. The thread that completes last schedules the finish.
                pendingCrops.set(2);
                // The "front" and "back" resized names are what cropAndApplyEffects maps to the
                // matching cropped and final files, and the back name is what triggers the extra
                // darkness step.
                startPreparing(selectedDefaultImageFront, "bg_pic_front_smaller.png", true);
                startPreparing(selectedDefaultImageBack, "bg_pic_back_smaller.png", true);
                break;
            case "DEFAULT_SELECTOR":
                prefsEditor.putBoolean("Background_Is_2_Layered", false);
                prefsEditor.apply();
                SettingsStore.backgroundIs2Layered = false;
                int imageName = (receivedIntent.getStringExtra("INTERNAL_JOB") != null) ? receivedIntent.getIntExtra("DRAWABLE_NAME", 0) : 0;
                // Uri for the default drawable image
                Uri selectedDefaultImageUri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(mResources.getResourcePackageName(imageName))
                        .appendPath(mResources.getResourceTypeName(imageName))
                        .appendPath(mResources.getResourceEntryName(imageName))
                        .build();

                // Resize the default image to the screen size and open the cropper
                startPreparing(selectedDefaultImageUri, "bg_pic_back_smaller.png", false);
                break;
            case "NOT_INTERNAL":
                Log.d(tag, "Intent Action: " + receivedAction);
                switch (receivedAction) {
                    case Intent.ACTION_VIEW:
                    case Intent.ACTION_PICK:
                    case Intent.ACTION_ATTACH_DATA:
                        Log.d(tag, "ACTION_ATTACH_DATA Extras: " + receivedIntent.getExtras());
                        handleViewImage(receivedIntent);
                        break;
                    case Intent.ACTION_SEND:
                        handleSendImage(receivedIntent); // Handle single image being sent
                        break;
                    case Intent.ACTION_SEND_MULTIPLE:
                        // Multiple items are passed on only when the MIME type starts with
                        // "image/".
                        if (receivedType.startsWith("image/"))
                            handleSendMultipleImages(receivedIntent); // Handle multiple images being sent
                        break;
                    // No work is started for this action, so the activity stays open on the empty
                    // crop view.
                    case Intent.ACTION_SET_WALLPAPER:
                        break;
                }
                break;
        }


    }
}
