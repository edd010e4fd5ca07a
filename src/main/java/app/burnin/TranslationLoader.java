/*
 * Fetches a translation, or an exchange-rate value, for the given text on a background thread and
 * reports the outcome to a listener on the UI thread. execute takes site, source language, target
 * language and text. doInBackground builds a URL for the site, reads the whole reply and returns
 * null on an unknown site or a network error, recording a status and a numeric error code in
 * fields. onPostExecute parses the reply for that site, or turns a null reply into a message, and
 * passes status, text and code on through report. onPreExecute sets the log tag and sends a
 * Translating.. notice, so the listener must be set before execute.
 */
package app.burnin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import app.settings.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationLoader extends AsyncTask<String, String, String> {

    /**
     * status stays FINISHED unless a background exception sets ERROR. errorCode is empty until one
     * of the codes 900 to 905, or the reply's own status, replaces it.
     */
    private String status = "FINISHED";
    private String errorCode = "";
    private String logTag;
    private URL url;
    private String site;
    private String sourceLang;
    private String targetLang;
    private String text;

    public TranslationLoader(Context context) {
    }

    /**
     * onPreExecute calls this unconditionally, so it must be assigned before execute.
     */
    public TranslationListener listener = null;

    public interface TranslationListener {
        void onTranslated(String status, String result, String errorCode);
    }

    /**
     * Only the status and errorCode fields and the text argument reach the listener; site, source
     * and target are accepted but not forwarded.
     */
    private void report(String site, String source, String target, String text) {
        listener.onTranslated(status, text, errorCode);
    }

    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it starts returns at once; AsyncTask then calls onCancelled
        // instead of onPostExecute, so no report is made.
        if (isCancelled()) {
            return null;
        }
        // Four parameters are required in this order; the text itself is only sent by the MT!
        // site.
        site = params[0];
        sourceLang = params[1];
        targetLang = params[2];
        text = params[3];
        if (SettingsStore.debugLogging) {
            Log.d(logTag, "==============> TRANSLATION =============>");
            Log.d(logTag, "Site:" + site + " SourceLang:" + sourceLang + " TargetLang:" + targetLang);
            Log.d(logTag, "=======================================>");
        }

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            switch (site) {
                case "Google":
                    // This site is served by the exchange-rate API
                    url = new URL("https://ratesapi.io/api/latest?base=" + sourceLang + "&symbols=" + targetLang);
                    break;
                case "MT!":
                    // The text is URL-encoded as UTF-8 with plus signs turned into %20, so "hello
                    // world" becomes hello%20world; the two language codes are joined with a
                    // vertical bar.
                    url = new URL("https://api.mymemory.translated.net/get?q=" + URLEncoder.encode(text, "UTF-8").replace("+", "%20") + "&langpair=" + sourceLang + "|" + targetLang);
                    break;
                default:
                    // Only errorCode is set here, so status stays FINISHED for an unknown site.
                    errorCode = "903";
                    // The null return makes onPostExecute report this code on the UI thread.
                    return null;
            }
            if (SettingsStore.debugLogging) Log.d(getClass().getSimpleName(), "Getting.. " + url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            // The same settings value bounds both connecting and each read.
            urlConnection.setConnectTimeout(SettingsStore.connectTimeout);
            urlConnection.setReadTimeout(SettingsStore.connectTimeout);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
                if (SettingsStore.debugLogging) {
                    Log.d(getClass().getSimpleName(),"<================= TRANSLATION <================");
                    Log.d(getClass().getSimpleName(),line);
                    Log.d(getClass().getSimpleName(),"<==============================================");
                }
            }

            return buffer.toString();

        } catch (MalformedURLException e) {
            status = "ERROR";
            errorCode = "900";
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            status = "ERROR";
            errorCode = "901";
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // A close failure marks ERROR with code 902. finally runs after the return value is
            // computed, so a body that was read is still delivered.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                    status = "ERROR";
                    errorCode = "902";
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                String translatedText = "";
                String responseStatus = "";


                // The MT! reply nests the translation under responseData.translatedText.
                // responseStatus is read from the top-level object, parsed again from result, and
                // becomes the error code passed on.
                if (site.equals("MT!")) {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseData = jsonObject.getString("responseData");
                    jsonObject = new JSONObject(responseData);
                    translatedText = jsonObject.getString("translatedText");
                    // Decodes HTML entities in the reply, for example "&#39;" becomes "'".
                    translatedText = Html.fromHtml(translatedText).toString();
                    Log.d("VOICE", "TRANS_RES:" + translatedText);
                    jsonObject = new JSONObject(result);
                    responseStatus = jsonObject.getString("responseStatus");

                } else {
                    // The rates object is read and the value under the target code is returned as
                    // text; for example rates {"USD":1.1} with target USD gives 1.1. The error
                    // code then becomes empty.
                    if (site.equals("Google")) {
                        JSONObject jsonObject = new JSONObject(result);
                        String responseData = jsonObject.getString("rates");

                        jsonObject = new JSONObject(responseData);
                        translatedText = jsonObject.getString(targetLang);
                    }
                }
                errorCode = responseStatus;
                report(site, sourceLang, targetLang, translatedText);

            } catch (JSONException e) {
                // 904 marks a reply that arrived but lacked the expected fields.
                errorCode = "904";
                report(site, sourceLang, targetLang, "Parsing Error!");

                e.printStackTrace();
            }
        } else {
            // A code set in the background is kept; 905 is used only when none was set.
            if (errorCode.equals("903")) {
                // 903 comes only from an unknown site in doInBackground.
                report(site, sourceLang, targetLang, "(BAD URL)");
            } else {
                if (errorCode.isEmpty()) {
                    errorCode = "905";
                }
                report(site, sourceLang, targetLang, "Check Network Connection!");
            }
            if (SettingsStore.debugLogging) {
                Log.d(logTag, "Result Null!!!");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set here on the UI thread before doInBackground runs, because the background logging
        // uses it.
        logTag = getClass().getSimpleName();
        listener.onTranslated("Translating..", "", "");
    }

}
