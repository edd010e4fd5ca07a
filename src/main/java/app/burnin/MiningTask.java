/*
 * Fetches a miner's stats from one of three pool web APIs and sends the hashrate, the mean
 * hashrate and the balance to a callback. Android runs onPreExecute first on the main thread,
 * which sets the log tag and reports LOADING. doInBackground then builds the pool URL from the
 * symbol, address and pool parameters and reads the whole response body. onPostExecute parses that
 * body in the pool's format and calls report. The status field starts as FINISHED, is set to ERROR
 * on the background thread when an I/O step fails, and is read when reporting.
 */
package app.burnin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.settings.SettingsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MiningTask extends AsyncTask<String, String, String> {

    /**
     * Set in onPreExecute, which runs before doInBackground, so the background debug logging
     * already has a tag.
     */
    private String tag;
    //FINISHED or ERROR
    private String  status      = "FINISHED";

    private String  symbol;
    private String  address;
    private String  pool;

    private URL url;

    public interface MiningCallback{
        /**
         * buff receives the task status (FINISHED, ERROR or LOADING); on failure hashrate carries
         * a short error text and mean and balance carry "!".
         */
        void onResult   (String userId, String buff, String hashrate, String mean, String balance);
    }

    /**
     * Must be assigned before execute, because onPreExecute and every report call it directly.
     */
    public MiningCallback listener = null;

    /**
     * Identifies the requester and is passed back unchanged as the first callback argument.
     */
    private String  ownerKey;

    public MiningTask(Context ctx, String uid) {
        super();
        ownerKey    = uid;
    }

    /**
     * The symbol, pool and address arguments are not used; only the owner key, the current status
     * and the three values reach the listener.
     */
    private void report(String symbol, String pool, String address, String hashrate, String mean, String balance){
        listener.onResult(ownerKey, status, hashrate, mean, balance);
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        if (isCancelled()) return null;

        // Expects at least three parameters in the order symbol, address, pool; fewer throw
        // ArrayIndexOutOfBoundsException.
        symbol      = params[0];
        address     = params[1];
        pool        = params[2];

        if(SettingsStore.debugLogging) Log.d(tag,"==============> MINING =============>");
        if(SettingsStore.debugLogging) Log.d(tag,"Symbol:"+ symbol+" Address:"+ address+" Pool:"+ pool);
        if(SettingsStore.debugLogging) Log.d(tag,"====================================>");

        HttpURLConnection   urlConnection   = null;
        BufferedReader      reader          = null;
        boolean url_is_here = false;

        try {
            // ETH falls through to the ZEC case, so no_token becomes false for exactly these two
            // symbols; the flag is only read in the "..." pool case.
            boolean no_token = true;
            switch (symbol) {
                case "ETH":
                case "ZEC":
                    no_token = false;
                default:
            }

            switch (pool){
                case "Nanopool.org":
                    url = new URL("https://api.nanopool.org/v1/"+ symbol.toLowerCase() +"/user/"+ address);
                    url_is_here = true;
                    break;
                case "Ethermine.org":
                    url = new URL("https://api.ethermine.org/miner/"+ address +"/currentStats");
                    url_is_here = true;
                    break;
                case "Hiveon.net":
                    url = new URL("https://hiveon.net/api/v1/stats/hashrates?minerAddress="+ address +"&coin="+ symbol + "&window=5m&limit=1&offset=0");
                    url_is_here = true;
                    break;
                // This branch can set the flag but builds no URL, so url stays null and the check
                // below returns a null result.
                case      "...":
                    if(!no_token) url_is_here = true;
                    break;
            }

            // An unknown pool name also ends here with null, which onPostExecute reports as Load
            // Err.
            if (!url_is_here || url == null) return result;

            if(SettingsStore.debugLogging) Log.d(this.getClass().getSimpleName(), "Getting.. "+url.toString());

            //Create IO Objects
            urlConnection = (HttpURLConnection) url.openConnection();
            // Ten-second limits, in milliseconds, for connecting and for each read, so a stalled
            // pool becomes an IOException and ERROR.
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.setReadTimeout(10*1000);
            urlConnection.connect();

            // HttpURLConnection throws IOException here for HTTP error statuses, so the catch
            // below runs and the result stays null.
            InputStream stream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder buffer = new StringBuilder();
            String line;
            // Joins all lines with newline separators; onPostExecute strips them before parsing.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            result = buffer.toString();
        } catch (MalformedURLException e) {
            status = "ERROR";
            e.printStackTrace();
        } catch (IOException e) {
            status = "ERROR";
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return where the connection is still null. A
            // close failure marks ERROR even after the body was read.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    status = "ERROR";
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A non-null body is parsed in the pool's format; any JSON or number-format failure is
        // reported as Parse Err.
        if (result != null) {
            try {
                //Remove line breaks before parsing JSON
                String res_json = result.replaceAll("\r", "").replaceAll("\n", "".replaceAll(" ", ""));
                String hashrate, mean, balance;
                // Parsing the whole body first means a non-JSON response fails here, before the
                // pool switch.
                JSONObject jObject = new JSONObject(res_json);

                switch (pool){
                    case "Nanopool.org":
                        // Nanopool values are passed on as text without scaling; the mean is the
                        // h1 entry of avgHashrate.
                        jObject = jObject.getJSONObject("data");
                        JSONObject avgHashrate = jObject.getJSONObject("avgHashrate");
                        hashrate    = jObject.getString("hashrate");
                        mean        = avgHashrate.getString("h1");
                        balance     = jObject.getString("balance");
                        break;
                    case "Ethermine.org":
                        // Parses the raw body rather than res_json; org.json accepts the line
                        // breaks.
                        jObject = new JSONObject(result).getJSONObject("data");
                        hashrate = jObject.getString("currentHashrate");
                        mean     = jObject.getString("averageHashrate");
                        balance  = jObject.getString("unpaid");
                        // Scales hashrate and mean down by a million and balance by 10^18. For
                        // example, 250000000 becomes about 250 and 1500000000000000000 about 1.5.
                        // Parsing as float keeps only about seven significant digits.
                        hashrate = String.valueOf(Float.parseFloat(hashrate) * Math.pow(10, -6));
                        mean     = String.valueOf(Float.parseFloat(mean)     * Math.pow(10, -6));
                        balance  = String.valueOf(Float.parseFloat(balance)  * Math.pow(10, -18));
                        break;
                    case "Hiveon.net":
                        // Takes the first element of items; an empty array throws JSONException
                        // and becomes Parse Err. This source gives no balance, so NA is sent.
                        String jObj = new JSONObject(result).getJSONArray("items").getJSONObject(0).toString();
                        JSONObject jHashrate = new JSONObject(jObj);
                        hashrate    = jHashrate.getString("hashrate");
                        mean        = jHashrate.getString("meanHashrate");
                        balance     = "NA";
                        hashrate = String.valueOf(Float.parseFloat(hashrate) * Math.pow(10, -6));
                        mean     = String.valueOf(Float.parseFloat(mean)     * Math.pow(10, -6));
                        break;
                    default:
                        hashrate = jObject.getString("Pool Err");
                        mean     = jObject.getString("Err");
                        balance  = jObject.getString("Err");
                        break;
                }
                report(symbol, pool, address, hashrate, mean, balance);
            } catch (JSONException | NumberFormatException e) {
                report(symbol, pool, address, "Parse Err", "!", "!");
                e.printStackTrace();
            }
        } else {
            // Reached on a network failure, an unknown pool or the "..." case; status is ERROR
            // only in the network cases.
            report(symbol, pool, address, "Load Err", "!", "!");
            if(SettingsStore.debugLogging) Log.d(tag,"Result Null!!!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tag     = this.getClass().getSimpleName();
        // Reports LOADING with empty values before the background work starts.
        listener.onResult(ownerKey, "LOADING", "", "", "");
    }

}
