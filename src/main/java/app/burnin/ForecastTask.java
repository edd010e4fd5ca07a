/*
 * Downloads a weather forecast on a background thread, then on the UI thread copies selected
 * fields of each forecast entry into the shared SettingsStore.quoteInfos slots. doInBackground
 * builds the query with an API key from AppUtils and returns the raw body, or null on failure.
 * onPostExecute walks the "list" array, fills slot i from entry i, and saves each slot as Gson
 * JSON under "forecastObject" plus i. It stamps the update time only after the whole list parses.
 * Failures are logged and add to SettingsStore.forecastErrorCount rather than being thrown.
 */
package app.burnin;

import app.settings.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.main.Cryptowake2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import com.google.gson.Gson;
import app.font.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an OpenWeatherMap forecast, copies each entry into SettingsStore.quoteInfos, and stores each
 * one in the "Temporary" preferences. execute() takes location, unit, language and count, in that
 * order.
 */
public class ForecastTask extends AsyncTask<String, String, String> {
    /**
     * May be null. onPostExecute then falls back to the application context.
     */
    private Context context;

    public ForecastTask(Context mcontext) {
        context = mcontext;
    }

    /**
     * Wall-clock milliseconds, used for the last-update stamp.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    @Override
    protected String doInBackground(String... strings) {

        // count is inserted into the query as text, without being parsed.
        String location = strings[0];
        String unit = strings[1];
        String lang = strings[2];
        String count = strings[3];

        if (SettingsStore.debugLogging) {
            Log.d(getClass().getSimpleName(), "==============> FORECAST =============>");
            Log.d(getClass().getSimpleName(), "Location:" + location + " Unit:" + unit + " Lang:" + lang + " Count:" + count);
            Log.d(getClass().getSimpleName(), "====================================>");
        }


        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // forecast -------------------
        try {
            // Takes the first element of the array the helper returns. In the URL below, location
            // and language are URL-encoded so spaces and commas survive, while unit, count and key
            // are inserted as given.
            String forecastApi = AppUtils.getApiKey("OpenWeatherMap.com", true, 0, SettingsStore.includePremiumForecast)[0];
            // count limits how many entries come back in "list". SettingsStore.quoteInfos needs at least
            // that many slots, because onPostExecute indexes it by list position.
            URL url = new URL("https://api.openweathermap.org/data/2.5/forecast?q=" + URLEncoder.encode(location, "UTF-8") + "&units=" + unit + "&cnt=" + count + "&lang=" + URLEncoder.encode(lang, "UTF-8") + "&APPID=" + forecastApi);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 1000 * 10 gives a fixed 10000 ms connect timeout. The other tasks use
            // SettingsStore.connectTimeout instead.
            int connectTimeout = 1000 * 10;
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(connectTimeout);
            urlConnection.connect();
            // HttpURLConnection throws IOException here for HTTP error statuses. That case logs
            // ERROR2 and returns null.
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder forecastResponse = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                forecastResponse.append(line);
                forecastResponse.append("\n");
                if (SettingsStore.debugLogging) {
                    Log.d("forecast_getData", "<================ FORECAST <================");
                    // Only the length of each line is logged, not its content.
                    Log.d("forecast_getData:", "Length:" + line.length());
                    Log.d("forecast_getData", "<===========================================");
                }
            }
            // finally disconnects and closes the reader before this text is handed to
            // onPostExecute.
            return forecastResponse.toString();
        } catch (MalformedURLException e) {
            Log.e("GetValue_Forecast", "ERROR1");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("GetValue_Forecast", "ERROR2");
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
                Log.e("GetValue_Forecast", "ERROR3");
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception. onPostExecute then counts it as an error.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (context == null) context = Cryptowake2.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit();
        // One editor is reused for every entry and for the timestamp. Each apply() commits
        // asynchronously whatever has been put so far.
        SharedPreferences.Editor tempEditor = context.getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();

        // A missing quoteInfos array is treated like a failed download and counted as an error.
        if (result != null && SettingsStore.quoteInfos != null) {
            try {
                JSONObject job = new JSONObject(result);
                JSONArray jArray = job.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    // Each entry is turned back into text and parsed again. The result variable is
                    // reused as scratch space for the entry, the "main" text and the "weather"
                    // text.
                    result = jArray.getString(i);
                    JSONObject mainObj = new JSONObject(result);
                    result = mainObj.getString("main");
                    JSONObject realMain = new JSONObject(result);
                    result = mainObj.getString("weather");
                    // Only the first element of "weather" is read; it supplies the icon field.
                    result = new JSONArray(result).getString(0);
                    JSONObject realWeather = new JSONObject(result);
                    // A null slot is logged and skipped. Its fields and its saved copy stay as
                    // they were.
                    if (SettingsStore.quoteInfos[i] != null) {
                        SettingsStore.quoteInfos[i].setTimestamp(mainObj.getString("dt"));
                        // getString renders numbers as text, so 12.3 is stored as "12.3". A key
                        // missing from any entry throws JSONException, which stops the loop with
                        // the earlier slots already updated.
                        SettingsStore.quoteInfos[i].setLabelB(realMain.getString("temp_max"));
                        SettingsStore.quoteInfos[i].setLabelA(realMain.getString("temp_min"));
                        SettingsStore.quoteInfos[i].setExtra(realMain.getString("temp_kf"));
                        SettingsStore.quoteInfos[i].setSubtitle(realMain.getString("pressure"));
                        SettingsStore.quoteInfos[i].setHint(realMain.getString("humidity"));
                        SettingsStore.quoteInfos[i].setFooter(realMain.getString("grnd_level"));
                        SettingsStore.quoteInfos[i].setNote(realMain.getString("sea_level"));
                        SettingsStore.quoteInfos[i].setTitle(realWeather.getString("icon"));

                        // A Gson or preferences failure for one slot is printed and the loop moves
                        // on to the next entry.
                        Gson gson = new Gson();
                        try {
                            String forecastSJSON = gson.toJson(SettingsStore.quoteInfos[i]);
                            tempEditor.putString("forecastObject" + i, forecastSJSON);
                            tempEditor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(getClass().getSimpleName(), "NULL GV.forecastObjectsArray Object!!!");

                    }
                }
                // Reached only when every entry parsed, so the stamp marks a complete pass. It is
                // kept in memory and in the preferences file.
                SettingsStore.forecastLastUpdate = now();
                tempEditor.putLong("Forecast_last_update", SettingsStore.forecastLastUpdate);
                tempEditor.apply();
            } catch (JSONException e) {
                Log.e("GetValue_Forecast", "ERROR4");
                // Slots filled before the failing entry keep their new values.
                SettingsStore.forecastErrorCount++;
                e.printStackTrace();
            }
        } else {
            Log.e("GetValue_Forecast", "ERROR5");
            SettingsStore.forecastErrorCount++;
            if (SettingsStore.debugLogging) Log.d("GetValue_Forecast", "Result Null!!!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
