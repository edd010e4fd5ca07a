/*
 * Fetches an exchange rate between two currencies from one of three rate services on a background
 * thread and reports it to a listener. onPreExecute reports LOADING, doInBackground builds the
 * service URL with the API key in its query and reads the body as text, and onPostExecute pulls
 * the rate from that service's JSON shape. The exchange, currency fields, status and badUrl are
 * written in the background step and read on the UI thread afterward, so each instance carries the
 * state of one execute call.
 */
package app.burnin;

import app.settings.SettingsStore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForexRateTask extends AsyncTask<String, String, String> {

    /**
     * Must be assigned before execute(), because onPreExecute and every report call it directly.
     */
    public ForexResultListener listener = null;
    private URL url;
    /**
     * status starts as "FINISHED" and becomes "ERROR" only when a network or close step throws.
     */
    private String key, exchange, sourceCoin, targetCoin, apiKey, tag, status="FINISHED";
    private boolean badUrl = false;

    /**
     * key is echoed back in every listener call so a shared listener can tell tasks apart.
     */
    public ForexRateTask(Context appContext, String key) {
        this.key = key;
    }

    @Override
    protected String doInBackground(String... strings) {
        // A task cancelled before it starts skips the network, and AsyncTask then skips
        // onPostExecute.
        if (isCancelled()) return null;
        // Needs four arguments: site, source currency, target currency, API key.
        this.exchange = strings[0];
        this.sourceCoin = strings[1];
        this.targetCoin = strings[2];
        this.apiKey = strings[3];

        if (SettingsStore.debugLogging) {
            Log.d(this.tag, "==============> FX =============>");
            Log.d(this.tag, "Site:" + exchange + " Source:" + sourceCoin + " Target:" + targetCoin + " APIKey:" + (apiKey == null ? "null" : "***"));
            Log.d(this.tag, "====================================>");
        }
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            switch (exchange) {
                case "ExchangeRatesAPI.io":
                    url = new URL("https://api.exchangeratesapi.io/latest?base=" + sourceCoin + "&symbols=" + targetCoin + "&access_key=" + apiKey);
                    break;
                case "RatesAPI.io":
                    url = new URL("https://ratesapi.io/api/latest?base=" + sourceCoin + "&symbols=" + targetCoin + "&access_key=" + apiKey);
                    break;
                case "Polygon.io":
                    // The ticker joins both codes after "C:", so "EUR" and "USD" give "C:EURUSD".
                    url = new URL("https://api.polygon.io/v2/aggs/ticker/C:" + sourceCoin + targetCoin + "/prev?unadjusted=true&apiKey=" + apiKey);
                    break;
                default:
                    // The null return makes onPostExecute report "(BAD URL)" on the UI thread.
                    badUrl = true;
                    return null;
            }

                // Only protocol, host and path are logged. The query, which carries the API key,
                // is left out.
                if (SettingsStore.debugLogging) Log.d(getClass().getSimpleName(), "Getting.. " + url.getProtocol() + "://" + url.getHost() + url.getPath());
                urlConnection = (HttpURLConnection) url.openConnection();
                // One settings value, in milliseconds, serves as both the connect and the read
                // timeout. Zero means no limit.
                int connectTimeout = SettingsStore.connectTimeout;
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(connectTimeout);
                urlConnection.connect();
                // An HTTP error status throws IOException here, so it ends with status "ERROR" and
                // a null result.
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder polyResponse = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    polyResponse.append(line);
                    polyResponse.append("\n");
                    if (SettingsStore.debugLogging) {
                        Log.d(getClass().getSimpleName(), "<================= FX <================");
                        Log.d(getClass().getSimpleName(), line);
                        Log.d(getClass().getSimpleName(), "<==========================================");
                    }
                }
            return polyResponse.toString();
        } catch (IOException e) {
            e.printStackTrace();
            status = "ERROR";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                status = "ERROR";
            }
        }
            // Reached only after a caught exception, which leads to "(Error Loading)".
            return null;

    }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    String cText = "";
                    // The first two services return a "rates" object keyed by the target code. The
                    // third returns a "results" array, whose first element's close value "c" is
                    // read as a double.
                    switch (exchange) {
                        case "ExchangeRatesAPI.io": {
                            JSONObject JSObject = new JSONObject(result);
                            result = JSObject.getString("rates");
                            JSONObject rObj = new JSONObject(result);
                            cText = rObj.getString(targetCoin);
                            break;
                        }
                        case "RatesAPI.io": {
                            JSONObject JSObject = new JSONObject(result);
                            result = JSObject.getString("rates");
                            JSONObject rObj = new JSONObject(result);
                            cText = rObj.getString(targetCoin);
                            break;
                        }
                        case "Polygon.io": {
                            JSONObject JSObject = new JSONObject(result);
                            result = JSObject.getString("results");
                            JSONArray rArray = new JSONArray(result);
                            JSONObject rObj = new JSONObject(rArray.getString(0));
                            // String.valueOf uses exponent form for very small values, so 0.0001
                            // becomes "1.0E-4".
                            cText = String.valueOf(rObj.getDouble("c"));
                            break;
                        }
                    }
                        reportResult(exchange, sourceCoin, targetCoin, cText);
                } catch (JSONException e) {
                    reportResult(exchange, sourceCoin, targetCoin, "(Parsing Error)");
                    e.printStackTrace();
                }
            } else {
                reportResult(exchange, sourceCoin, targetCoin, badUrl ? "(BAD URL)" : "(Error Loading)");
                if (SettingsStore.debugLogging) Log.d(tag, "Result Null!!!");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // tag is set here on the UI thread before the background step logs with it.
            tag = getClass().getSimpleName();
            listener.onResult(key,"LOADING","");

        }

    /**
     * Runs only on the UI thread. It sends the task's key and current status with the text.
     */
    private void reportResult(String exchange, String sourceCoin,String targetCoin, String cText){
            listener.onResult(key,status,cText);
    }

    /**
     * status is "LOADING", "FINISHED" or "ERROR". content is the rate text or a bracketed error
     * message.
     */
    public interface ForexResultListener {

        void onResult(String key, String status, String content);
    }
}
