/*
 * Runs a permission wizard on an AppIntro2 slider. onCreate builds up to four PermissionSlide
 * pages: draw over apps, write settings, phone state (only on devices with telephony) and
 * notification access. Below API 23 only the notification page is added. Each page change stores
 * the new page's key in currentSlideKey and calls refreshSlideState, which checks that page's
 * permission, records it in grantedStates, locks or unlocks swiping and can advance on its own.
 * onResume runs the same refresh once any slide view exists, which catches permissions granted in
 * system settings. Done marks the app initialized and opens MainActivity. Several fields are
 * static and shared with the nested slide class.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import app.font.AppUtils;
import app.font.FontLoader;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.MainActivity;

public class Get_Permissions extends AppIntro2 {

    // Constants
    private static String logTag = "Get_Permissions";
    /**
     * Static so the result saves in refreshSlideState can use it; set in onCreate against the
     * app's preference file.
     */
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Index 0 is draw over apps, 1 write settings, 2 phone state, 3 notification access; onCreate
     * makes a new array and onDestroy sets it to null.
     */
    private static boolean[] grantedStates;
    /**
     * Set true by PermissionSlide.onCreateView; onResume refreshes only after it is true, so no
     * refresh runs before a slide view exists.
     */
    private static boolean slideShown = false;
    /**
     * Must equal one of the keys given to setSlideKey; the initial value is the draw-over slide's
     * key, the first slide on API 23 and above.
     */
    private static String currentSlideKey = "iDrawOverApps";
    private PermissionSlide writeSettingsSlide, drawOverSlide, notificationSlide;
    private PermissionSlide phoneSlide;
    /**
     * True when AppUtils reports telephony; only then is the phone slide added.
     */
    private boolean needsPhonePermission;
    private Context context;
    /**
     * Acts only on the slide named by currentSlideKey, and a key outside the four cases changes
     * nothing. For the two settings slides, a missing grant locks swiping and hides Next. A grant
     * clicks Next, which moves to the following slide and triggers another refresh through
     * onSlideChanged.
     */
    private void refreshSlideState() {

        // Refresh calculations
        switch (currentSlideKey) {

            case "iDrawOverApps":

                // Check permission
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(context)) {

                    // Change↓ state
                    grantedStates[0] = false;
                } else {

                    // Change↑ state
                    grantedStates[0] = true;
                }

                // Reload Ui
                setSwipeLock(!grantedStates[0]);
                // Example: the user returns from overlay settings with the grant, so onResume
                // refreshes, state 0 becomes true, swiping unlocks, Next shows and is clicked.
                // That leads to the write-settings slide, whose refresh may advance again if it is
                // already granted as well.
                nextButton.setVisibility(grantedStates[0] ? View.VISIBLE : View.INVISIBLE);

                // Update slide
                drawOverSlide.setCompleted(grantedStates[0]);

                // Move to next
                if (grantedStates[0])
                    nextButton.performClick();
                break;

            case "iWriteSettings_Frag":

                // Check permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {

                        // Change↓ state
                        grantedStates[1] = false;
                    } else {

                        // Change↑ state
                        grantedStates[1] = true;
                    }
                } else {

                    // Granted
                    grantedStates[1] = true;
                }

                // Reload UI
                setSwipeLock(!grantedStates[1]);
                nextButton.setVisibility(!grantedStates[1] ? View.INVISIBLE : View.VISIBLE);

                // Update slide
                writeSettingsSlide.setCompleted(grantedStates[1]);

                // Move to next
                if (grantedStates[1])
                    nextButton.performClick();
                break;

            // Phone state never blocks progress: swiping stays unlocked and Next stays visible
            // whether or not it is granted; a grant only skips ahead.
            case "iReadPhone_Frag":

                // Check permission
                if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    // ↓
                    grantedStates[2] = false;
                }
                else
                {

                    // ↑
                    grantedStates[2] = true;
                }

                // Reload UI
                setSwipeLock(false);
                nextButton.setVisibility(View.VISIBLE);

                // Update slide
                phoneSlide.setCompleted(grantedStates[2]);

                // Move to next
                if (grantedStates[2])
                    nextButton.performClick();
                break;

            // The notification slide is always the last one added, so it swaps Next for Done
            // instead of advancing, and saves the result as Notifications_Alerts using a
            // synchronous commit.
            case "iNotification_Frag":

                // Check permission
                if (isNotificationAccessGranted())
                {
                    // ↑
                    grantedStates[3] = true;
                }
                else
                {

                    // ↓
                    grantedStates[3] = false;
                }

                // Save result
                prefsEditor.putBoolean("Notifications_Alerts",grantedStates[3]).commit();

                // Reload UI
                setSwipeLock(false);
                nextButton.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                // Update slide
                notificationSlide.setCompleted(grantedStates[3]);

                break;


        }
    }

    @Override
    public boolean onCanRequestNextPage() {
        return super.onCanRequestNextPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set context
        context = this;

        Log.d(logTag,"onCreate Main");

        // Editor
        prefsEditor = context.getSharedPreferences(context.getPackageName() + "_preferences", MODE_PRIVATE).edit();

        // Custom options
        setImmersiveMode(false);
        setNextPageSwipeLock(true); // Lock swiping forward
        setProgressButtonEnabled(false);
        setVibrate(false);
        setColorTransitionsEnabled(true);
        // Reset because the static flag may still be true from an earlier instance of this
        // activity.
        slideShown = false;

        // Check what permissions needed
        needsPhonePermission = AppUtils.hasTelephony(context);

        // Slide: DrawOverApps permission
        drawOverSlide = new PermissionSlide();
        drawOverSlide.setSlideKey("iDrawOverApps");
        drawOverSlide.setTitleRes(R.string.intro_draw);
        drawOverSlide.setDescriptionRes(R.string.intro_draw_desc);
        drawOverSlide.setImageRes(R.drawable.intro_drawover);
        drawOverSlide.setPermissionAction("ACTION_MANAGE_OVERLAY_PERMISSION");

        // Slide: WriteSettings permission
        writeSettingsSlide = new PermissionSlide();
        writeSettingsSlide.setSlideKey("iWriteSettings_Frag");
        writeSettingsSlide.setTitleRes(R.string.intro_modify);
        writeSettingsSlide.setDescriptionRes(R.string.intro_modify_desc);
        writeSettingsSlide.setImageRes(R.drawable.intro_brightness);
        writeSettingsSlide.setPermissionAction("ACTION_MANAGE_WRITE_SETTINGS");

        // Slide: Phone permission
        phoneSlide = new PermissionSlide();
        phoneSlide.setSlideKey("iReadPhone_Frag");
        phoneSlide.setTitleRes(R.string.intro_permissions);
        phoneSlide.setDescriptionRes(R.string.intro_permissions_desc);
        phoneSlide.setImageRes(R.drawable.intro_phone);
        phoneSlide.setPermissionAction("READ_PHONE_STATE");

        // Slide: Notification settings
        notificationSlide = new PermissionSlide();
        notificationSlide.setSlideKey("iNotification_Frag");
        notificationSlide.setTitleRes(R.string.intro_notif);
        notificationSlide.setDescriptionRes(R.string.intro_notif_desc);
        notificationSlide.setImageRes(R.drawable.intro_notification);
        notificationSlide.setPermissionAction("ACTION_NOTIFICATION_LISTENER_SETTINGS");

        // Granted state per slide
        grantedStates = new boolean[4];

        // Permission check: Marshmallow or ++
        if (AppUtils.isMarshmallowOrLater()) {

            // Disable SkipButton
            skipButtonEnabled = false;

            // Add DrawOverApps Permission slide
            addSlide(drawOverSlide);

            // Add WriteSettings Permission slide
            addSlide(writeSettingsSlide);

            // Add ReadPhone Permission slide?
            if (needsPhonePermission)
                addSlide(phoneSlide);

        } else {
            // Below API 23 the user can skip, and only the notification slide follows. Slides
            // appear in addSlide order: draw over, write settings, phone if present, then
            // notification.
            skipButtonEnabled = true;
        }

            // Add Notifications slide
            addSlide(notificationSlide);

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    /**
     * Clearing context and grantedStates here relies on onCreate setting both again before the
     * next refresh.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Make null
        context = null;
        grantedStates = null;
    }

    /**
     * Finishing the wizard records Initialized true, opens MainActivity and closes this activity
     * so it is not left on the back stack.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDonePressed(Fragment f) {
        super.onDonePressed(f);

        Log.d(logTag,"onDonePressed Main");

        // Save results
        prefsEditor.putBoolean("Initialized", true).apply();

        // Back to main
        Intent main = new Intent(Get_Permissions.this, MainActivity.class);
        startActivity(main);

        // Finish!
        finish();
    }

    @Override
    public void onIllegallyRequestedNextPage() {
        super.onIllegallyRequestedNextPage();
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);

        Log.d(logTag,"onPageSelected Main " + position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Coming back from a settings screen opened by a slide re-checks the current slide's
     * permission, which is how a grant made outside the app shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refresh slide? Only when shown at least on time!
        if (slideShown) {

            // Update Result
            refreshSlideState();
        }
    }

    @Override
    public void onSkipPressed(Fragment f) {
        super.onSkipPressed(f);

        Log.d(logTag,"onSkipPressed Main " + f.getClass().getSimpleName());
    }

    /**
     * Logs only when both fragments are present, lets AppIntro2 finish the change, then refreshes
     * for the slide now showing.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {

        // Debug
        if ((oldFragment != null) && (newFragment != null))
            Log.d(logTag,"onSlideChanged Main  " + oldFragment.getClass().getSimpleName() + " --> " + newFragment.getClass().getSimpleName());

        // Make complete
        super.onSlideChanged(oldFragment, newFragment);

        // The cast holds because every slide added in onCreate is a PermissionSlide; a null new
        // fragment keeps the previous key.
        if (newFragment != null)
            currentSlideKey = ((PermissionSlide) newFragment).getSlideKey();

        // Refresh
        refreshSlideState();
    }

    /**
     * Scans the packages with enabled notification listeners and returns true only if this app's
     * package is among them; an empty set gives false.
     */
    public boolean isNotificationAccessGranted() {

        boolean Enabled = false;
        for (String packageName : NotificationManagerCompat.getEnabledListenerPackages(context)) {
            if(packageName.equals(getApplicationContext().getPackageName())){
                Enabled = true;
            }
        }

        return Enabled;
    }

    /**
     * One wizard page: a title, description, image and allow button, plus an action string that
     * decides what the button launches. The setters must be called before the slide is shown;
     * onSaveInstanceState and onCreate carry their values across recreation.
     */
    public static class PermissionSlide extends Fragment implements ISlideBackgroundColorHolder {

        // Inits
        private View rootView;
        private FontLoader fontLoader;
        private Button allowButton;
        private int titleRes, descriptionRes, imageRes;
        private Typeface fthin, fthick;
        /**
         * With the default action the switch in handlePermissionAction matches nothing, so the
         * allow button does nothing.
         */
        private String permissionAction = "Unknown";
        private String slideKey = "Unknown";
        private LinearLayout l;
        private TextView t, t1;
        private ImageView iv;
        public boolean completed = false;
        private boolean settingsOpened;

        /**
         * Starts the intent only when at least one activity can take it as a default action;
         * otherwise it does nothing.
         */
        private void startIfResolvable(Intent intent) {

            if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

                startActivity(intent);
            }
        }

        private void onAllowClicked(View view) {

            handlePermissionAction(permissionAction);
        }

        /**
         * Maps the action string to a runtime request or a system settings screen. Strings must
         * match the ones passed to setPermissionAction exactly.
         */
        private void handlePermissionAction(String actionStr) {

            Intent intent;
            switch (actionStr) {

                // The request goes through the host activity with code 123, so its answer reaches
                // Get_Permissions.onRequestPermissionsResult, not this fragment.
                case "READ_PHONE_STATE":

                    // Permission
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            123);

                    break;

                case "ACTION_MANAGE_OVERLAY_PERMISSION":

                    // Below API 23, or when no activity handles the overlay intent, nothing is
                    // started.
                    if (AppUtils.isMarshmallowOrLater()) {
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Check if ok
                        if (AppUtils.isIntentResolvable(getContext(), intent)) {
                            startActivity(intent);
                            return;
                        }
                    }
                    break;

                case "ACTION_NOTIFICATION_LISTENER_SETTINGS":

                    // From API 22 the settings screen is started directly; on older versions it is
                    // started only if something resolves it.
                    if (AppUtils.isLollipopMr1OrLater()) {
                        intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        startIfResolvable(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    }

                    settingsOpened = true;
                    break;

                case "ACTION_MANAGE_WRITE_SETTINGS":
                    // Unlike the overlay case, this intent is started without a version or
                    // resolvability check.
                    intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }

        /**
         * Only the field changes when the view is not yet created, because allowButton is still
         * null then; the button hides when the permission is complete.
         */
        public void setCompleted(boolean completedVal) {

            // Log
            Log.d(logTag,"setup(" +completedVal+")"+" "+getClass().getSimpleName());

            // Change
            completed = completedVal;

            // Update UI
            if (allowButton != null) allowButton.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Restore the values given by the setters when the slide is recreated
            if (savedInstanceState != null) {
                titleRes = savedInstanceState.getInt("titleRes", titleRes);
                descriptionRes = savedInstanceState.getInt("descriptionRes", descriptionRes);
                imageRes = savedInstanceState.getInt("imageRes", imageRes);
                slideKey = savedInstanceState.getString("slideKey", slideKey);
                permissionAction = savedInstanceState.getString("permissionAction", permissionAction);
            }
        }

        /**
         * The keys here must match those read back in onCreate, or a recreated slide would lose
         * its texts, key or action.
         */
        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("titleRes", titleRes);
            outState.putInt("descriptionRes", descriptionRes);
            outState.putInt("imageRes", imageRes);
            outState.putString("slideKey", slideKey);
            outState.putString("permissionAction", permissionAction);
        }

        @Override
        public void setBackgroundColor(int backgroundColor) {
        }

        @Override
        public int getDefaultBackgroundColor() {
            return 0;
        }

        @Nullable
        @SuppressWarnings("deprecation")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            Log.d(logTag,"onCreateView Intro_DrawOverApps");

            // Each slide inflates the same intro_screen layout and fills it from the resource ids
            // given by the setters.
            rootView =  inflater.inflate(R.layout.intro_screen, container, false);
            l = (LinearLayout) rootView.findViewById(R.id.background);
            final Context context = l.getContext();
            fontLoader = new FontLoader();
            fthick = fontLoader.loadTypeface(getContext(), getString(R.string.Font_Permissions_Thick));
            fthin =fontLoader.loadTypeface(getContext(), getString(R.string.Font_Permissions_Thin));

            t = (TextView) rootView.findViewById(R.id.title);
            t.setTypeface(fthick);
            t1 = (TextView) rootView.findViewById(R.id.description);
            t1.setTypeface(fthin);
            iv = (ImageView) rootView.findViewById(R.id.img_intro);
            allowButton = (Button) rootView.findViewById(R.id.btn_allow);

            // Text and background colours are fixed values here rather than taken from the colour
            // resources.
            allowButton.setTextColor(Color.parseColor("#E0E0E0"));
            allowButton.setText(context.getString(R.string.intro_allow));
            allowButton.setEnabled(true);
            l.setBackgroundColor(Color.parseColor("#202020"));

            t.setText(titleRes);
            t1.setText(descriptionRes);
            iv.setImageResource(imageRes);
            allowButton.setOnClickListener(this::onAllowClicked);

            // Remember this!
            slideShown = true;
            return rootView;
        }

        public String getSlideKey() {

            return slideKey;
        }

        public void setPermissionAction(String action) {

            permissionAction = action;
        }

        public void setDescriptionRes(int rName) {

            descriptionRes = rName;
        }

        public void setImageRes(int drawableRes) {

            imageRes = drawableRes;
        }

        public void setSlideKey(String name) {

            slideKey = name;
        }

        public void setTitleRes(int rName) {

            titleRes = rName;
        }
    }
}
