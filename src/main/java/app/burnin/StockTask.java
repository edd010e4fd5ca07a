/*
 * Fetches the price of one ticker from one of two quote web APIs and sends it to a callback with a
 * status and a numeric error code. onPreExecute sets the log tag and reports LOADING.
 * doInBackground picks the URL from the site name in the first parameter, reads the whole response
 * and records failures in status and errorCode. onPostExecute extracts the price and reports it.
 * errorCode stays 0 on success; otherwise it holds the last failure code set, and 905 is used when
 * no body came back and no earlier code was set.
 */
package app.burnin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.settings.SettingsStore;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTask extends AsyncTask<String, String, String> {

    private String tag;

    //FINISHED or ERROR
    private String  status      = "FINISHED";
    /**
     * 0 means no error; 900 malformed URL, 901 not found, 902 other I/O, 904 reader close failed,
     * 905 null result with no earlier code. A later code overwrites an earlier one.
     */
    private int     errorCode   = 0;

    private String  symbol;
    private String  source;
    private String  target;
    /**
     * Sent in the FinnHub query string and masked when the URL is logged.
     */
    private String  token;

    private URL url;

    public interface StockCallback{
        /**
         * stock carries the price text, an error text, or an empty string while loading.
         */
        void onResult   (String userId, String status, String stock, int errorCode);
    }

    public StockCallback listener = null;

    private String  ownerKey;

    public StockTask(Context ctx, String uid) {
        super();
        ownerKey    = uid;
    }

    /**
     * Only the owner key, status, value and errorCode reach the listener; the symbol, source and
     * target arguments are not used.
     */
    private void report(String symbol, String source, String target, String val){
        listener.onResult(ownerKey, status, val, errorCode);
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        if (isCancelled()) return null;

        // Expects four parameters: site name, ticker, target and token. All four must be present
        // even for IEXTrading, which ignores the token, or an ArrayIndexOutOfBoundsException is
        // thrown.
        symbol      = params[0];
        source      = params[1];
        target      = params[2];
        token       = params[3];

        if(SettingsStore.debugLogging) Log.d(tag,"==============> STOCK =============>");
        if(SettingsStore.debugLogging) Log.d(tag,"Site:"+ symbol +" Source:"+ source +" Target:"+ target);
        if(SettingsStore.debugLogging) Log.d(tag,"====================================>");

        HttpURLConnection   urlConnection   = null;
        BufferedReader      reader          = null;
        boolean url_is_here = false;

        try {
            // symbol holds the site name here and source holds the ticker.
            switch (symbol){
                case "IEXTrading.com":
                    url = new URL("https://api.iextrading.com/1.0/stock/"+ source +"/price");
                    url_is_here = true;
                    break;
                case "FinnHub.io":
                    url = new URL("https://finnhub.io/api/v1/quote?symbol="+ source + "&token=" + token);
                    url_is_here = true;
                    break;
            }

            // An unknown site returns null with errorCode still 0, which onPostExecute turns into
            // 905.
            if (!url_is_here) {
                return null;
            }

            // Keep the API token out of the log
            if(SettingsStore.debugLogging) Log.d(this.getClass().getSimpleName(), "Getting.. "+url.toString().replace("&token=" + token, "&token=***"));

            //Create IO Objects
            urlConnection = (HttpURLConnection) url.openConnection();
            // The same configured value, in milliseconds, bounds both connecting and each read.
            urlConnection.setConnectTimeout(SettingsStore.connectTimeout);
            urlConnection.setReadTimeout(SettingsStore.connectTimeout);
            urlConnection.connect();

            InputStream stream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder buffer = new StringBuilder();
            String line;
            // With debug logging on, each body line is logged between banners.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
                if(SettingsStore.debugLogging) Log.d(this.getClass().getSimpleName(), "<================= STOCK <================");
                if(SettingsStore.debugLogging) Log.d(this.getClass().getSimpleName(), line);
                if(SettingsStore.debugLogging) Log.d(this.getClass().getSimpleName(), "<==========================================");
            }
            result = buffer.toString();
        } catch (MalformedURLException e) {
            status    = "ERROR";
            errorCode = 900;
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            status    = "ERROR";
            errorCode = 901;
            e.printStackTrace();
        } catch (IOException e) {
            status    = "ERROR";
            errorCode = 902;
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                    status    = "ERROR";
                    errorCode = 904;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            String val = "";
            switch (symbol){
                // IEXTrading's body is passed on as the value itself, including the trailing
                // newline added while reading.
                case "IEXTrading.com":
                    val = result;
                    break;
                case "FinnHub.io":
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // A response without a c field, such as an error object, yields Not
                        // Available! while status stays FINISHED.
                        val = jObject.getString("c");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        val = "Not Available!";
                    }
                    break;
            }
            report(symbol, source, target, val);
        } else {
            // Keeps an earlier, more specific code; 905 marks a null result with no recorded
            // exception, such as an unknown site.
            if (errorCode == 0) errorCode = 905;
            report(symbol, source, target, "(Error Loading)");
            if(SettingsStore.debugLogging) Log.d(tag,"Result Null!!!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tag    = this.getClass().getSimpleName();
        // errorCode is still 0 here, because onPreExecute runs before doInBackground.
        listener.onResult(ownerKey, "LOADING", "", errorCode);
    }
}
