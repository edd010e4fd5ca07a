/*
 * Fetches a spot price for a coin pair from one of three exchange price endpoints on a background
 * thread and passes the result to a listener. onPreExecute reports LOADING, doInBackground builds
 * the request URL from the exchange name and reads the whole body as text, and onPostExecute takes
 * the price field for that same exchange from the JSON and reports it. The exchange, coin fields,
 * status and badUrl are set in the background step and read later on the UI thread, so each
 * instance carries the state of one execute call.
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
import java.net.MalformedURLException;
import java.net.URL;


import org.json.JSONException;
import org.json.JSONObject;

public class CryptoPriceTask extends AsyncTask<String, String, String> {

    /**
     * Must be assigned before execute(), because onPreExecute and every report call it directly.
     */
    public CryptoResultListener listener = null;
    private URL url;
    /**
     * status starts as "FINISHED" and becomes "ERROR" only when a network or close step throws. It
     * goes out with every report after the loading one.
     */
    private String key, exchange, sourceCoin, targetCoin, apiKey, tag, status="FINISHED";
    private boolean badUrl = false;

    /**
     * key is echoed back in every listener call, so one listener can tell several tasks apart.
     */
    public CryptoPriceTask(Context appContext, String key) {
        this.key = key;
    }

    @Override
    protected String doInBackground(String... strings) {
        // A task cancelled before it starts returns without any network work, and AsyncTask then
        // calls onCancelled instead of onPostExecute, so no result is reported.
        if (isCancelled()) return null;
        // Needs four arguments in the order exchange, source coin, target coin, API key. Fewer
        // throws ArrayIndexOutOfBoundsException.
        this.exchange = strings[0];
        this.sourceCoin = strings[1];
        this.targetCoin = strings[2];
        this.apiKey = strings[3];

        if (SettingsStore.debugLogging) {
            Log.d(tag, "==============> CRYPTO =============>");
            Log.d(tag, "ExchangeSite:" + exchange + " Source_Coin:" + sourceCoin + " Target_Coin:" + targetCoin + " APIKey:" + (apiKey == null ? "null" : "***"));
            Log.d(tag, "====================================>");

        }
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        // The first two exchanges take the coins joined with no separator, so "BTC" and "USDT"
        // give "BTCUSDT". The third joins them with a dash instead, giving "BTC-USDT".
        String ssCsym = this.sourceCoin + this.targetCoin;
        try {
            // The names are matched exactly, case included.
            switch (exchange) {
                case "Binance.com":
                    url = new URL("https://api.Binance.com/api/v3/ticker/price?symbol=" + ssCsym);
                    break;
                case "Binance.us":
                    url = new URL("https://api.Binance.us/api/v3/ticker/price?symbol=" + ssCsym);
                    break;
                case "CoinBase.com":
                    url = new URL("https://api.pro.coinbase.com/products/" + sourceCoin + "-" + targetCoin + "/stats");

                    break;
                default:
                    // With status still "FINISHED", the null return makes onPostExecute report
                    // "(BAD URL)" on the UI thread.
                    badUrl = true;
                    return null;
            }

                if (SettingsStore.debugLogging) Log.d(getClass().getSimpleName(),"Getting.. " + url.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read share one timeout from settings, in milliseconds. A value of
                // zero makes HttpURLConnection wait without limit.
                int connectTimeout = SettingsStore.connectTimeout;
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(connectTimeout);
                urlConnection.connect();
                // HttpURLConnection throws IOException here for HTTP error statuses, so such a
                // response ends in the catch with status "ERROR" and no body.
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder polyResponse = new StringBuilder();
                String line;
                // readLine strips line endings, so each line is rejoined with "\n". The JSON
                // parser ignores the added whitespace.
                while ((line = reader.readLine()) != null) {
                    polyResponse.append(line);
                    polyResponse.append("\n");
                    if (SettingsStore.debugLogging) {
                        Log.d(getClass().getSimpleName(), "<================= CRYPTO <================");
                        Log.d(getClass().getSimpleName(),line);
                        Log.d(getClass().getSimpleName(), "<==========================================");
                    }
                }
                // The finally block still runs after this return, disconnecting and closing the
                // reader before the text reaches onPostExecute.
                return polyResponse.toString();
        }  catch (MalformedURLException e) {
            e.printStackTrace();
            status = "ERROR";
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
        // Reached only after a caught exception. The null leads onPostExecute to report "(Error
        // Loading)".
        return null;

    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                String cText = "";
                // The first two exchanges return the price under "price" and the third under
                // "last". Both are read as strings and passed on unchanged.
                switch (exchange) {
                    case "Binance.com": {
                        JSONObject JSobject = new JSONObject(result);
                        cText = JSobject.getString("price");
                        break;
                    }
                    case "Binance.us": {
                        JSONObject JSobject = new JSONObject(result);
                        cText = JSobject.getString("price");
                        break;
                    }
                    case "CoinBase.com": {
                        JSONObject JSobject = new JSONObject(result);
                        cText = JSobject.getString("last");
                        break;
                    }
                }
                reportResult(exchange, sourceCoin, targetCoin,cText);
            } catch (JSONException e) {
                reportResult(exchange, sourceCoin, targetCoin,"(Parsing Error)");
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
        // tag is set on the UI thread before doInBackground runs, so the background logging has a
        // non-null tag.
        tag = getClass().getSimpleName();
        listener.onResult(key,"LOADING","");

    }

    /**
     * Runs only on the UI thread. It sends the task's key and its current status together with the
     * text.
     */
    private void reportResult(String exchange, String sourceCoin,String targetCoin, String cText){
        listener.onResult(key,status,cText);
    }

    /**
     * status is "LOADING", "FINISHED" or "ERROR". content is empty while loading, and otherwise
     * the price or a bracketed error text.
     */
    public interface CryptoResultListener {

        void onResult(String key, String status, String content);
    }
}
