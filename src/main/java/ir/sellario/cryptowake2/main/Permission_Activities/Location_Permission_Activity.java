/*
 * Shows an intro screen asking for location access, then reads one network-based position fix and
 * stores it as coordinates and as a weather location. Pressing the allow button only opens the
 * system permission dialog. Returning from that dialog resumes the activity, so onResume is where
 * a grant is noticed. Once fine or coarse location is held, onResume registers a listener with
 * LocationManager and closes the screen. The listener writes SettingsStore.locationCoordination
 * and SettingsStore.weatherLocation, mirrors both into default SharedPreferences, and then
 * unregisters itself.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import app.font.FontLoader;
import app.settings.SettingsStore;

import androidx.core.content.ContextCompat;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Location_Permission_Activity extends AppCompatActivity {

    private Context activityContext;
    private LinearLayout backgroundLayout;
    private TextView titleView, descriptionView;
    private Button allowButton;
    private ImageView introImage;
    private Typeface thickFont, thinFont;
    /**
     * Passed to the permission request and also reused as the request code when opening the system
     * location settings.
     */
    private final int locationRequestCode = 99;
    /**
     * Both are set in onResume once a location permission is held; the listener removes itself
     * through locationManager and then clears that field.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Turns coordinates into "locality,countryCode", for example "Paris,FR". With no address or locality found
     * it returns the current SettingsStore.weatherLocation, so the stored location stays as it
     * was. Geocoder failures reach the caller as IOException.
     */
    private String reverseGeocode(Context context, double latitude, double longitude) throws IOException {

        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        // At most one address is asked for; an empty or null list falls to the else branch below.
        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
        String localityAndCountry;

        // Only the locality is required here; the country code is concatenated exactly as the
        // Address returns it.
        if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null){
            String countryCode = addresses.get(0).getCountryCode();
            String locality = addresses.get(0).getLocality();
            localityAndCountry = locality + "," + countryCode;
        } else {
            localityAndCountry = SettingsStore.weatherLocation;
        }

        return localityAndCountry;
    }

    /**
     * Opens the system dialog only when neither fine nor coarse location is held, so having coarse
     * alone is enough to skip asking; below API 23 it does nothing. The outcome is read later in
     * onResume rather than in a result callback.
     */
    private void requestLocationPermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("LOCATION-ACT", "No Permission");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        locationRequestCode);
            } else {
                Log.d("LOCATION-ACT", "Has Permission!");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);
        activityContext = this;

        backgroundLayout = findViewById(R.id.background);

        //region Typeface
        FontLoader fontLoader = new FontLoader();
        thickFont = fontLoader.loadTypeface(activityContext, getString(R.string.Font_Permissions_Thick));
        thinFont = fontLoader.loadTypeface(activityContext, getString(R.string.Font_Permissions_Thin));
        //endregion

        titleView = findViewById(R.id.title);
        titleView.setTypeface(thickFont);
        descriptionView = findViewById(R.id.description);
        descriptionView.setTypeface(thinFont);
        introImage = findViewById(R.id.img_intro);

        allowButton = findViewById(R.id.btn_allow);
        allowButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        allowButton.setText(getString(R.string.intro_allow));
        allowButton.setEnabled(true);

        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        titleView.setText(R.string.intro_location);
        descriptionView.setText(R.string.intro_location_desc);
        introImage.setImageResource(R.drawable.intro_weather);
        introImage.setPadding(40,5,40,5);

        // The lambda passes this activity, which becomes the host of the permission dialog.
        allowButton.setOnClickListener(view -> requestLocationPermission(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install, so there is nothing to ask.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) finish();

        // With neither permission held, the screen stays open and waits for another tap on the
        // allow button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Launching system location service in order to get user's coordinates
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        Log.d("LOCATION-ACT", location.getLatitude() + "," + location.getLongitude());
                        // Stored in SettingsStore before geocoding, so the coordinates are kept
                        // even when the lookup throws; for latitude 48.85 and longitude 2.35 this
                        // is "48.85,2.35".
                        SettingsStore.locationCoordination = location.getLatitude() + "," + location.getLongitude();

                        try {
                            String locationWeather = reverseGeocode(activityContext, location.getLatitude(), location.getLongitude());
                            SettingsStore.weatherLocation = locationWeather;

                            // Both values are persisted together under the keys "Weather_Location"
                            // and "Location_Coordination"; apply writes them asynchronously.
                            PreferenceManager.getDefaultSharedPreferences(activityContext).edit().putString("Weather_Location", locationWeather)
                                    .putString("Location_Coordination", SettingsStore.locationCoordination).apply();

                            Log.d("LOCATION-ACT", locationWeather);
                            // Unregistering after the first successful lookup makes this a
                            // one-shot read; on IOException the listener stays registered, and the
                            // next fix retries the lookup.
                            locationManager.removeUpdates(locationListener);
                            locationManager = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.d("LOCATION-ACT", "onStatusChanged " + provider + " " + status);
                    }
                    public void onProviderEnabled(String provider) {
                        Log.d("LOCATION-ACT", "onProviderEnabled " + provider);
                    }
                    public void onProviderDisabled(String provider) {
                        Log.d("LOCATION-ACT", "onProviderDisabled " + provider);
                        // When the network provider is switched off, the user is sent to the
                        // system location settings to turn it back on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, locationRequestCode);
                    }
                };

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Repeats the outer check before calling requestLocationUpdates, which needs a
                    // held location permission.
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("LOCATION-ACT", "No Permission");
                    } else {
                        Log.d("LOCATION-ACT", "Has Permission!");
                        try {
                            // Network positioning with a minimum time of 0 ms and a minimum
                            // distance of 0 m asks for updates as often as the provider supplies
                            // them; any exception is only logged.
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    0L, 0.0f, locationListener
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The screen closes right after registering, without waiting for the first fix.
                finish();
            }
        }
    }
}
