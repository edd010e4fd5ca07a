/*
 * Fetches one wallet balance over HTTP on a background thread and reports it through a
 * ResultCallback keyed by the request key. onPreExecute reports a LOADING state. doInBackground
 * picks a request URL from the symbol and provider pair and reads the whole response body.
 * onPostExecute parses that body using the same pair, scaling integer amounts into decimal strings
 * where needed. The symbol, address and provider fields carry the pair from the background step to
 * the parsing step, and the status field carries failures between them; the listener must be
 * assigned before execute, because onPreExecute calls it without a null check.
 */
package app.burnin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.settings.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFetcher extends AsyncTask<String, String, String> {
    /**
     * Receives every callback. It starts null and is used without a check in onPreExecute and
     * notifyListener, so it must be set before execute.
     */
    public ResultCallback listener = null;
    /**
     * Set only when the symbol and provider pair matches a known endpoint; a null value after the
     * switch means the pair is unsupported.
     */
    private URL url;
    private String symbol;
    private String address;
    private String provider;
    private String apiKey;
    /**
     * Sent as the status of the final callback. It stays FINISHED unless a step below switches it
     * to ERROR.
     */
    private String status = "FINISHED";
    private String requestKey;
    /**
     * Log tag, filled in onPreExecute, which runs before doInBackground.
     */
    private String tag;


    /**
     * The context argument is not kept; only the request key is stored, and it is passed back in
     * every callback.
     */
    public BalanceFetcher(Context context, String requestKey) {
        this.requestKey = requestKey;
    }

    // Pads with leading zeros and inserts the decimal point dec_num digits from the right
    private String toDecimalString(String str, int dec_num) {
        // Example with dec_num 8: "12345" is padded to the nine digits "000012345", the split
        // index is 9 - 8 = 1, and the result is "0.00012345". Padding to dec_num+1 digits
        // guarantees at least one digit before the point.
        StringBuilder stringBuilder = new StringBuilder(str);
        while (stringBuilder.length() < dec_num+1)
            stringBuilder.insert(0, "0");
        str = stringBuilder.toString();
        int dec_index = str.length() - dec_num;
        String num1 = str.substring(0, dec_index);
        String num2 = str.substring(dec_index);
        str = num1+"."+num2;
        return str;
    }

    private void notifyListener(String symbol, String address, String balance) {
        // Only the request key, status and balance reach the listener; the symbol and address
        // arguments are not forwarded.
        listener.onResult(requestKey, status, balance);

    }

    @Override
    protected String doInBackground(String... strings) {
        // A task cancelled before it starts returns at once, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (isCancelled()) return null;
        // Arguments are positional: symbol, address, provider, API key, so four values are
        // required.
        this.symbol = strings[0];
        this.address = strings[1];
        this.provider = strings[2];
        this.apiKey = strings[3];
        if (SettingsStore.debugLogging) {
            Log.d(tag,"==============> WALLET =============>");
            Log.d(tag, "Symbol:" + symbol + " Address:" + address);
            Log.d(tag, "====================================>");
        }
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String s = "";
        try {
            // Each symbol has its own provider switch. A provider not listed, or an unknown
            // symbol, leaves url null. The provider names must match the ones in onPostExecute
            // exactly, or a fetched body will not be parsed.
            switch (symbol) {
                case "BTC": {
                    switch (provider) {
                        case "BlockChain.info":
                            url = new URL("https://blockchain.info/balance?active=" + address);
                            break;
                    }
                    break;
                }
                case "ETH": {
                    switch (provider) {
                        case "EtherScan.io":
                            url = new URL("https://api.etherscan.io/api?module=account&action=balance&tag=latest&address=" + address);
                            break;
                        case "Ethplorer.io":
                            // Only this endpoint carries the API key, in the query string.
                            url = new URL("https://api.ethplorer.io/getAddressInfo/" + address + "?apiKey=" + apiKey);
                            break;
                    }
                    break;
                }
                case "BCH": {
                    switch (provider) {
                        case "Btc.com":
                            url = new URL("https://bch-chain.api.btc.com/v3/address/" + address);
                            break;
                    }
                    break;
                }
                case "XLM": {
                    switch (provider) {
                        case "Stellar.org":
                            url = new URL("https://horizon.stellar.org/accounts/" + address);
                            break;
                    }
                    break;
                }

                case "XRP": {
                    switch (provider) {
                        case "Ripple.com":
                            url = new URL("https://data.ripple.com/v2/accounts/" + address + "/balances?currency=XRP");
                            break;
                    }
                    break;
                }
                case "DOGE": {
                    switch (provider) {
                        case "DogeChain.info":
                            url = new URL("https://dogechain.info/api/v1/address/balance/" + address);
                            break;
                    }
                    break;
                }
                case "ZEC": {
                    switch (provider) {
                        case "zcha.in":
                            url = new URL("https://api.zcha.in/v2/mainnet/accounts/" + address);
                            break;
                    }
                    break;
                }
                case "ETC": {
                    switch (provider) {
                        case "BlockScout.com":
                            url = new URL("https://blockscout.com/etc/mainnet/api?module=account&action=balance&address=" + address);
                            break;
                    }
                    break;
                }
            }
            // An unsupported pair marks ERROR and returns null, which onPostExecute reports as a
            // loading error.
            if (url == null) {
                status = "ERROR";
                return null;
            }
            // the API key is masked in the log
            if (SettingsStore.debugLogging) Log.d(tag, "Getting.. "+(apiKey == null || apiKey.isEmpty() ? url.toString() : url.toString().replace(apiKey, "***")));
            urlConnection = (HttpURLConnection) url.openConnection();
            // The same configured timeout bounds both connecting and each read.
            urlConnection.setConnectTimeout(SettingsStore.connectTimeout);
            urlConnection.setReadTimeout(SettingsStore.connectTimeout);
            urlConnection.connect();

            reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            StringBuilder buf = new StringBuilder();
            String line;
            // The body is rebuilt line by line with a newline after each line, and each line is
            // logged when debug logging is on.
            while ((line = reader.readLine()) != null) {
                buf.append(line).append("\n");
                if (SettingsStore.debugLogging) {
                    Log.d(getClass().getSimpleName(),"<================= WALLET <================");
                    Log.d(getClass().getSimpleName(), line);
                    Log.d(getClass().getSimpleName(), "<==========================================");
                }
            }
            s = (buf.toString());
        } catch (MalformedURLException e) {
            // Any failure to build the URL, connect or read marks ERROR and returns null.
            status = "ERROR";
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            status = "ERROR";
            e.printStackTrace();
            return null;
        } finally {
            // Cleanup runs on every path. A failure to close the reader marks ERROR, but the body
            // already read is still returned and parsed.
            if (urlConnection != null)
                urlConnection.disconnect();
            try {
                if (reader != null)
                    reader.close();
            } catch (final IOException e) {
                status = "ERROR";
                e.printStackTrace();
            }
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result means the background step failed or found no endpoint for the pair.
        if (result != null) {
            try {
                JSONObject jObject = new JSONObject(result);
                String balance = null;

                // This switch mirrors the one in doInBackground. Endpoints that return an integer
                // amount in the smallest unit are scaled here: 8 decimal places for BTC and BCH,
                // and 18 for ETH from EtherScan and for ETC. The other endpoints already return a
                // decimal value, which is passed through as text.
                switch (symbol) {
                    case "BTC": {
                        switch (provider) {
                            case "BlockChain.info":
                                balance = toDecimalString(jObject.getJSONObject(address).getString("final_balance"),8);
                                break;
                        }
                        break;
                    }
                    case "ETH": {
                        switch (provider) {
                            case "EtherScan.io":
                                balance = toDecimalString(jObject.getString("result"),18);
                                break;
                            case "Ethplorer.io":
                                // The ETH member is read as a string and parsed again as its own
                                // object before the balance is taken.
                                String JSON1 = jObject.getString("ETH");
                                JSONObject jObj1 = new JSONObject(JSON1);
                                balance = jObj1.getString("balance");
                                break;
                        }
                        break;
                    }
                    case "ZEC": {
                        switch (provider) {
                            case "zcha.in":
                                balance = jObject.getString("balance");
                                break;
                        }
                        break;
                    }
                    case "BCH": {
                        switch (provider) {
                            case "Btc.com":
                                balance = toDecimalString(jObject.getJSONObject("data").getString("balance"),8);
                                break;
                        }
                        break;
                    }
                    case "XRP": {
                        switch (provider) {
                            case "Ripple.com":
                                // Only the first entry of the balances array is used.
                                balance = jObject.getJSONArray("balances").getJSONObject(0).getString("value");
                                break;
                        }
                        break;
                    }
                    case "XLM": {
                        switch (provider) {
                            case "Stellar.org":
                                balance = jObject.getJSONArray("balances").getJSONObject(0).getString("balance");
                                break;
                        }
                        break;
                    }
                    case "DOGE": {
                        switch (provider) {
                            case "DogeChain.info":
                                balance = jObject.getString("balance");
                                break;
                        }
                        break;
                    }
                    case "ETC": {
                        switch (provider) {
                            case "BlockScout.com":
                                balance = toDecimalString(jObject.getString("result"),18);
                                break;
                        }
                        break;
                    }
                }
                // On success the callback carries the status left by doInBackground, normally
                // FINISHED.
                notifyListener(symbol, address,
                        balance);
            } catch (JSONException e) {
                // A body that is not JSON or lacks the expected members is reported as a parsing
                // error instead of a balance. The status stays as doInBackground left it.
                notifyListener(symbol, address, "(Parsing Error)");
                this.cancel(true);
                e.printStackTrace();
            }
        } else {
            notifyListener(symbol, address, "(Error Loading)");
            this.cancel(true);
            if (SettingsStore.debugLogging) Log.d("GetValue_Crypto", "Result Null!!!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tag = getClass().getSimpleName();
        // Sends a LOADING status with an empty result before the background work starts.
        listener.onResult(requestKey, "LOADING", "");

    }

    /**
     * Implemented by the caller. It is called twice per run: first with LOADING, then with the
     * final status and either the balance or an error text.
     */
    public interface ResultCallback {
        void onResult(String requestKey ,String status , String result);
    }
}
