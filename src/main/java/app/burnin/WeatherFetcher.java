/*
 * Downloads current weather for a location on a background thread and stores the parsed values in
 * the shared SettingsStore.weather object. doInBackground builds the request from location, unit
 * and language, then either returns the whole body or returns null after recording an error code.
 * onPostExecute parses the body, fills the weather fields, saves a timestamp and a JSON copy of
 * the weather object in the "Temporary" preferences, and resets the error code. Failures are
 * reported only through SettingsStore.weatherErrorCode and weatherErrorCount, with codes 1 to 5
 * naming the failing step and 0 marking success.
 */
package app.burnin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.main.Cryptowake2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import app.font.AppUtils;
import app.settings.SettingsStore;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFetcher extends AsyncTask<String, String, String> {
    private Context context;
    /**
     * The context may be null; onPostExecute then falls back to the application context.
     */
    public WeatherFetcher(Context context) {
        this.context = context;
    }

    private static long timeMillis() {
        return System.currentTimeMillis();
    }
    @Override
    protected String doInBackground(String... strings) {
        URL url;
        // Arguments are positional: location, unit, language.
        String location = strings[0];
        String unit = strings[1];
        String lang = strings[2];
        if (SettingsStore.debugLogging) {
            Log.d(getClass().getSimpleName(), "==============> WEATHER =============>");
            Log.d(getClass().getSimpleName(), "Location:" + location + " Unit:" + unit+" Lang:"+lang);
            Log.d(getClass().getSimpleName(), "====================================>");
        }
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String s = null;
        try {
            // Only the first key in the returned array is used.
            String[] keys = AppUtils.getApiKey("OpenWeatherMap.com",true,0,true);
            // Each query value is URL-encoded, so a location such as "New York" is sent as
            // New+York.
            String request = "https://api.openweathermap.org/data/2.5/weather?q=" + URLEncoder.encode(location, "UTF-8")
                    + "&units=" + URLEncoder.encode(unit, "UTF-8") + "&lang=" + URLEncoder.encode(lang, "UTF-8");
            // The key is added only to the URL that is opened. The request log below runs whether
            // or not debug logging is on.
            url = new URL(request + "&APPID=" + URLEncoder.encode(keys[0], "UTF-8"));
            // the API key is left out of the log
            Log.d("WEATHER_REQUEST", request);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Fixed 15-second limits apply to connecting and to each read.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();
            reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line).append("\n");
                if (SettingsStore.debugLogging) {
                    Log.d(getClass().getSimpleName(),"<================ WEATHER <================");
                    Log.d(getClass().getSimpleName(), line);
                    Log.d(getClass().getSimpleName(), "<==========================================");
                }
            }
            s = buf.toString();
        } catch (MalformedURLException e) {
            // Code 1 marks a bad URL and code 2 a connection or read failure. Both count toward
            // weatherErrorCount and return null.
            Log.e("GetValue_Weather","ERROR1");
            SettingsStore.weatherErrorCode = 1;
            SettingsStore.weatherErrorCount++;
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("GetValue_Weather","ERROR2");
            SettingsStore.weatherErrorCode = 2;
            SettingsStore.weatherErrorCount++;
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            // A failure to close the reader sets code 3 without counting it, and the body already
            // read is still returned.
            try {
                if (reader != null)
                    reader.close();
            } catch (final IOException e) {
                Log.e("GetValue_Weather","ERROR3");
                SettingsStore.weatherErrorCode = 3;
                e.printStackTrace();
            }
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                JSONObject jObject = new JSONObject(result);
                // A 429 code in the body is counted as an error, but parsing continues. A missing
                // "cod" member throws and ends as code 4.
                if (jObject.getInt("cod") == 429) SettingsStore.weatherErrorCount++;
                // fails with a JSONException when the response has no coordinates
                jObject.getJSONObject("coord");

                JSONArray Aweather = jObject.getJSONArray("weather");
                // The first weather entry is read as a string and parsed again as an object.
                JSONObject objweather = new JSONObject(Aweather.getString(0));
                // Fields are written into the shared weather object one by one. If a JSONException
                // occurs partway, the earlier fields stay updated, but the timestamp and the saved
                // copy are not written.
                SettingsStore.weather.setIcon(objweather.getString("icon"));
                SettingsStore.weather.setMain(objweather.getString("main"));
                SettingsStore.weather.setDescription(objweather.getString("description"));

                JSONObject objMain = jObject.getJSONObject("main");
                SettingsStore.weather.setTemp(objMain.getString("temp"));
                SettingsStore.weather.setPressure(objMain.getString("pressure"));
                SettingsStore.weather.setHumidity(objMain.getString("humidity"));
                SettingsStore.weather.setTempMin(objMain.getString("temp_min"));
                SettingsStore.weather.setTempMax(objMain.getString("temp_max"));

                JSONObject objWind = jObject.getJSONObject("wind");
                // A missing wind speed or direction falls back to a placeholder instead of failing
                // the whole update.
                try {
                    SettingsStore.weather.setWindSpeed(objWind.getString("speed"));
                } catch (Exception e) {
                    e.printStackTrace();
                    SettingsStore.weather.setWindSpeed("NA ");
                }
                try {
                    SettingsStore.weather.setWindDeg(objWind.getString("deg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    SettingsStore.weather.setWindDeg("NA");
                }
                if (context == null) context = Cryptowake2.getAppContext();
                PreferenceManager.getDefaultSharedPreferences(context).edit();
                SharedPreferences.Editor editor2 = context.getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();
                // The timestamp is saved asynchronously with apply. The serialized weather object
                // is then written with commit on the same editor.
                SettingsStore.weatherLastUpdate = timeMillis();
                editor2.putLong("Weather_last_update", SettingsStore.weatherLastUpdate).apply();
                String w = new Gson().toJson(SettingsStore.weather);
                editor2.putString("weatherObject",w).commit();

                // Reset only after the whole parse and save succeed.
                SettingsStore.weatherErrorCode = 0;
            } catch (JSONException e) {
                // Code 4 marks a body that is not JSON or lacks a required member.
                Log.e("GetValue_Weather","ERROR4");
                SettingsStore.weatherErrorCode = 4;
                SettingsStore.weatherErrorCount++;
                e.printStackTrace();
            }
        } else {
            // Code 5 marks a null result from doInBackground.
            Log.e("GetValue_Weather","ERROR5");
            SettingsStore.weatherErrorCode = 5;
            SettingsStore.weatherErrorCount++;
            if (SettingsStore.debugLogging) Log.d(getClass().getSimpleName(), "Result Null!!!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
