/*
 * Shows one intro screen that asks for the READ_CALENDAR permission and records the result as the
 * Events_Enabled preference. onCreate fills the screen and wires the allow button to the runtime
 * permission request. The system answers through onRequestPermissionsResult, which writes the
 * preference. onResume closes the screen when there is nothing left to ask: below API 23, or once
 * the permission is held. The ENABLE_WIDGET extra decides whether a grant is saved.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import app.font.FontLoader;

import ir.sellario.cryptowake2.R;

public class Calendar_Permission_Activity extends AppCompatActivity {

    /**
     * The request code sent with each permission request; onRequestPermissionsResult matches it
     * with the literal 123, so changing one means changing the other.
     */
    private final int requestCode = 123;
    private TextView t, t1;
    private ImageView iv;
    private Button b;
    private Typeface fthin, fthick;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Set from the ENABLE_WIDGET extra; while false, a grant leaves Events_Enabled untouched.
     */
    private boolean enableWidget = false;
    private LinearLayout l;


    private void requestPermission(View view) {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CALENDAR},
                requestCode);
    }

    /**
     * On API 23 and above it asks for READ_CALENDAR only when it is not yet held and just logs
     * otherwise. Below API 23 it does nothing.
     */
    private void checkPermission(Activity cont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("CALENDAR-ACT", "No Permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALENDAR},
                        requestCode);
            } else {
                Log.d("CALENDAR-ACT", "Has Permission!");
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);
        context = this;

        l = (LinearLayout) findViewById(R.id.background);
        // The editor writes to the default shared preferences, which is where the Events_Enabled
        // flag lives.
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        //Get Bundle Extras
        Bundle extras = getIntent().getExtras();
        // With no extras, or no ENABLE_WIDGET key, getBoolean yields false and enableWidget keeps
        // its false default.
        if (extras != null) {
            enableWidget = extras.getBoolean("ENABLE_WIDGET");
        }

        FontLoader fontLoader = new FontLoader();
        fthick = fontLoader.loadTypeface(context, getString(R.string.Font_Permissions_Thick));
        fthin = fontLoader.loadTypeface(context, getString(R.string.Font_Permissions_Thin));

        t = (TextView) findViewById(R.id.title);
        t.setTypeface(fthick);
        t1 = (TextView) findViewById(R.id.description);
        t1.setTypeface(fthin);
        iv = (ImageView) findViewById(R.id.img_intro);
        b = (Button) findViewById(R.id.btn_allow);

        b.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        b.setText(getString(R.string.intro_allow));
        b.setEnabled(true);
        l.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        t.setText(R.string.intro_calendar);
        t1.setText(R.string.intro_calendar_desc);
        iv.setImageResource(R.drawable.intro_calendar);
        iv.setPadding(40, 5, 40, 5);
        b.setOnClickListener(v -> {
        checkPermission(Calendar_Permission_Activity.this);
        });

        // This listener is the one the button keeps, so a tap asks for READ_CALENDAR straight away
        // with request code 123.
        b.setOnClickListener(this::requestPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The arrays can come back empty, so they are checked before index 0 is read for the log.
        if (permissions.length > 0 && grantResults.length > 0) {
            Log.d("CALLL", "onRequestPermissionsResult:" + requestCode + " " + permissions[0] + " " + grantResults[0]);
        }
        switch (requestCode) {
            case 123:
                // Example outcomes: granted with ENABLE_WIDGET true saves Events_Enabled true;
                // granted with it false returns and saves nothing; denied or empty results show
                // the toast and save false, whatever enableWidget is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!enableWidget) {
                        return;
                    }
                    editor.putBoolean("Events_Enabled", true).apply();

                } else {
                    Toast.makeText(context, "Unable to activate EVENTS because permission is not granted", Toast.LENGTH_LONG).show();

                    editor.putBoolean("Events_Enabled", false).apply();

                }
                break;
            default:
                // Any request code other than 123 ends in an exception rather than being ignored.
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install, so there is nothing to ask.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) finish();

        // The permission dialog pauses this screen, so the resume after a grant closes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

}
