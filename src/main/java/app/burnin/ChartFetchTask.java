/*
 * Downloads candlestick data for a coin pair from an exchange's REST API on a background thread
 * and passes it to Service_AOD.drawChart with a status label. The parameters arrive as eight
 * positional strings. doInBackground copies exchange, coins, interval and index into fields so
 * that onPostExecute can pass them back later on the UI thread. When the task is not cancelled, a
 * network, URL or JSON failure still leads to exactly one drawChart call, with a null array and
 * "(Error Loading)" or "(Parsing Error)".
 */
package app.burnin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.services.Service_AOD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class ChartFetchTask extends AsyncTask<String, String, String> {
    private String sourceCoin,targetCoin,interval;
    private String exchange,index;
    private URL url;
    public ChartFetchTask(Context context) {

    }

    @Override
    protected String doInBackground(String... strings) {
        // A cancelled task returns at once; AsyncTask then skips onPostExecute, so no chart call
        // is made.
        if (isCancelled()) {
            return null;
        }
        // Expected argument order: exchange, source coin, target coin, interval, chart type,
        // limit, start time, index. Fewer than eight arguments throws an out-of-bounds exception
        // here.
        exchange=strings[0];
        sourceCoin=strings[1];
        targetCoin=strings[2];
        interval=strings[3];
        String chartType=strings[4];
        String forward=strings[5];
        String date = strings[6];
        index = strings[7];
        if(SettingsStore.debugLogging) {
            Log.d(getClass().getSimpleName(), "==============> CHART =============>");
            Log.d(getClass().getSimpleName(), "ExchangeSite:" + exchange + " Source_Coin:" + sourceCoin + " Target_Coin:" + targetCoin + " Interval:" + interval + " Type:" +
                    chartType + " Limit:" + forward + " StartTime:" + date + " Index:" + index);
            Log.d(getClass().getSimpleName(), "====================================>");
        }
        // The symbol is the two codes joined, so "BTC" and "USDT" give "BTCUSDT". info then adds
        // the query, for example "&interval=1h&limit=50".
        String market = sourceCoin + targetCoin;
        String info = "&interval=" + interval + "&limit=" + forward;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {


            switch (exchange) {
                case "Binance.com":
                    url = new URL("https://api.Binance.com/api/v1/klines?symbol=" + market + info);
                    break;

                default:
                    url = new URL("https://");
                    break;
            }
            if(SettingsStore.debugLogging) {
                Log.d("GetChart_Crypto", "Getting.. " + url.toString());
            }
            conn = (HttpURLConnection) url.openConnection();
            // The configured value is applied as the read timeout, in milliseconds.
            conn.setReadTimeout(SettingsStore.connectTimeout);

            conn.connect();
            // getInputStream throws IOException for HTTP error statuses, which ends in the catch
            // below and returns null.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with newlines; the JSON parser ignores that whitespace.
                buf.append(line).append("\n");
                if (SettingsStore.debugLogging) {
                    Log.d(getClass().getSimpleName(), "<================= CHART <================");
                    Log.d(getClass().getSimpleName(), "Result Characters:" + line.length());
                    Log.d(getClass().getSimpleName(), "<=========================================");
                }
            }
            return (buf.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONArray HistoricalData;

        if(result!=null) {
            try {
                // The parse must succeed before the "(OK)" call; a malformed body goes to the
                // catch and draws with a null array instead.
                HistoricalData = new JSONArray(result);
                switch (exchange) {

                    case "Binance.com":
                    default:
                        break;
                }
                Service_AOD.drawChart(index,exchange,interval,sourceCoin,targetCoin,"(OK)",HistoricalData);

            } catch (JSONException e) {
                Service_AOD.drawChart(index,exchange,interval,sourceCoin,targetCoin,"(Parsing Error)",null);

                e.printStackTrace();

            }
        } else {
            Service_AOD.drawChart(index,exchange,interval,sourceCoin,targetCoin,"(Error Loading)",null);
            if(SettingsStore.debugLogging) {
                Log.d(getClass().getSimpleName(), "Result Null!!!");
            }
        }

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


}
