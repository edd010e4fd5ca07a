/*
 * Fetches a list of tradable symbols for one asset type and provider on a background thread, then
 * parses it on the UI thread and hands the results to a listener. doInBackground picks an endpoint
 * from the provider and asset type passed to execute, reads the whole reply as text and returns
 * null on a network error. onPostExecute parses that text by the same two values, which it reads
 * back from fields. It fills the symbols, names and pairs lists, marks the feed as updated in the
 * shared settings store and reports LOADED, or reports FAILED on a null reply or bad JSON. The
 * listener must be set before execute, since onPreExecute calls it first with INITIALIZE.
 */
package app.burnin;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import app.font.AppUtils;
import app.settings.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymbolListLoader extends AsyncTask<String, String, String> {

    /**
     * Assigned in doInBackground; only the provider and asset type pairs listed in its switches
     * set it.
     */
    URL url;
    private String currency;
    private String tag;
    /**
     * Both are copied from the execute parameters in doInBackground and read again in
     * onPostExecute, which runs after it, so parsing follows the same branch that chose the URL.
     */
    String provider;
    String assetType;
    /**
     * Parallel result lists. For crypto and the first FX provider, index i of each list describes
     * one pair: base, quote and base joined to quote. Stock providers fill symbols and names only,
     * and the rates providers fill symbols only.
     */
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> pairs = new ArrayList<>();

    /**
     * tag is reported only by onPreExecute. currency goes into the listener's tag slot on every
     * call and into the settings key after a successful load.
     */
    public SymbolListLoader(String tag, String currency) {
        this.tag = tag;
        this.currency = currency;
    }

    /**
     * Every callback goes through this field, so it must be assigned before execute.
     */
    public SymbolListener listener = null;

    /**
     * status is INITIALIZE, LOADED or FAILED; with INITIALIZE and FAILED all three lists are null.
     */
    public interface SymbolListener {
        void onSymbolsLoaded(String status, String exchange, String tag, ArrayList<String> symbols, ArrayList<String> names, ArrayList<String> pairs);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the provider and params[1] the asset type; fewer than two parameters throws
        // ArrayIndexOutOfBoundsException.
        provider = params[0];
        assetType = params[1];
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {

            switch (assetType) {
                case "CRYPTO":
                    switch (provider) {
                        case "Binance.com":
                        case "Binance.us":
                            url = new URL("https://www.Binance.com/api/v1/ticker/allPrices");
                            break;
                        case "CoinBase.com":
                            url = new URL("https://api.pro.coinbase.com/products");
                            break;
                    }
                    break;
                case "FX":
                    switch (provider) {
                        case "Polygon.io":
                            // The first element of the array returned by AppUtils.getApiKey is
                            // appended to the query string as the key.
                            url = new URL("https://api.polygon.io/v3/reference/tickers?market=fx&active=true&sort=ticker&order=asc&limit=1000&apiKey=" + AppUtils.getApiKey(provider, true, 0, true)[0]);
                            break;
                        case "ExchangeRatesAPI.io":
                            url = new URL("https://api.exchangeratesapi.io/latest");
                            break;
                        case "RatesAPI.io":
                            url = new URL("https://ratesapi.io/api/latest");
                            break;
                    }
                    break;
                case "STOCK":
                    switch (provider) {
                        case "FinnHub.io":
                            url = new URL("https://finnhub.io/api/v1/stock/symbol?exchange=US&token=" + AppUtils.getApiKey(provider, true, 0, true)[0]);

                            break;
                        case "IEXTrading.com":
                            url = new URL("https://api.iextrading.com/1.0/ref-data/symbols");

                            break;
                    }
                    break;
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(SettingsStore.connectTimeout);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            // Each line is appended with a newline so the whole body reaches the JSON parser
            // intact.
            StringBuffer buffer = new StringBuffer();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            return buffer.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Scratch lists for the raw symbol strings and their split halves; only the fields
        // symbols, names and pairs are passed to the listener.
        ArrayList<String> resSymbols = new ArrayList<>();
        ArrayList<String> bases = new ArrayList<>();
        ArrayList<String> quotes = new ArrayList<>();

        if (result != null) {
            try {

                // The result lists are emptied before filling so only this reply's entries are
                // reported.
                symbols.clear();
                names.clear();
                JSONObject jsonObject;
                pairs.clear();

                switch (assetType) {
                    case "CRYPTO":
                        switch (provider) {
                            case "Binance.com":
                            case "Binance.us":
                                // Each array element is read back as a JSON string and reparsed
                                // into an object. A missing symbol key throws JSONException, and
                                // the whole load is then reported as FAILED.
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = new JSONObject(jsonArray.getString(i));
                                    resSymbols.add(jsonObject.getString("symbol"));
                                }

                                for (String item : resSymbols) {
                                    // The quote is the last three characters, except for the four-letter quotes
                                    String quote = item.substring(item.length() - 3);
                                    // Example: ETHBTC gives quote BTC and base ETH; BTCUSDT
                                    // matches the pattern, so quote becomes USDT and base BTC. The
                                    // base is whatever remains before the quote.
                                    if (item.matches(".+(USDT|USDC|BUSD|TUSD|USDP)")) quote = item.substring(item.length() - 4);
                                    bases.add(item.substring(0, item.length() - quote.length()));
                                    quotes.add(quote);
                                    // symbols gets the base, names the quote, and pairs the two
                                    // joined again, which for these entries rebuilds the original
                                    // symbol.
                                    symbols.add(bases.get(bases.size() - 1));
                                    this.names.add(quotes.get(quotes.size() - 1));
                                    this.pairs.add(bases.get(bases.size() - 1) + quotes.get(quotes.size() - 1));
                                }

                                break;
                            case "CoinBase.com":
                                jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = new JSONObject(jsonArray.getString(i));
                                    resSymbols.add(jsonObject.getString("id"));
                                }
                                for (String item : resSymbols) {
                                    // Ids have the form BASE-QUOTE; for example BTC-USD gives base
                                    // BTC, quote USD and pair BTCUSD.
                                    String[] parts = item.split("-");
                                    bases.add(parts[0]);
                                    quotes.add(parts[1]);
                                    symbols.add(bases.get(bases.size() - 1));
                                    this.names.add(quotes.get(quotes.size() - 1));
                                    this.pairs.add(bases.get(bases.size() - 1) + quotes.get(quotes.size() - 1));
                                }

                                break;
                        }
                        break;

                    case "FX":
                        switch (provider) {
                            case "Polygon.io":
                                jsonObject = new JSONObject(result);
                                // Entries sit under the results key and give base and quote fields
                                // directly, so no splitting is needed. The ticker goes into the
                                // scratch list with its C: prefix removed, e.g. C:EURUSD becomes
                                // EURUSD.
                                JSONArray jsonArray = jsonObject.getJSONArray("results");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = new JSONObject(jsonArray.getString(i));
                                    resSymbols.add(jsonObject.getString("ticker").replace("C:", ""));
                                    String base = jsonObject.getString("base_currency_symbol");
                                    String quote = jsonObject.getString("currency_symbol");
                                    symbols.add(base);
                                    this.names.add(quote);
                                    this.pairs.add(base + quote);
                                }
                                break;
                            case "ExchangeRatesAPI.io":
                            case "RatesAPI.io":
                                // The reply holds a rates object keyed by currency code. EUR is
                                // added first, then each key in the order the iterator gives, so
                                // rates with keys USD and GBP yield EUR, USD, GBP. names and pairs
                                // stay empty here.
                                jsonObject = new JSONObject(result);
                                jsonObject = jsonObject.getJSONObject("rates");
                                symbols.add("EUR");
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    try {
                                        Object object = jsonObject.get(key);
                                        symbols.add(key);
                                    } catch (JSONException e) {

                                    }
                                }
                                break;
                        }

                        break;
                    case "STOCK":
                        switch (provider) {
                            case "FinnHub.io":
                                // Each entry supplies a symbol and a description, stored at the
                                // same index of symbols and names; pairs stays empty for stock
                                // lists.
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = new JSONObject(jsonArray.getString(i));
                                    symbols.add(jsonObject.getString("symbol"));
                                    names.add(jsonObject.getString("description"));
                                }

                                break;
                            case "IEXTrading.com":
                                // Same layout as the previous case, except the display name is
                                // read from the name field.
                                jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = new JSONObject(jsonArray.getString(i));
                                    symbols.add(jsonObject.getString("symbol"));
                                    names.add(jsonObject.getString("name"));

                                }
                                break;

                        }
                        break;
                }

                // The key joins provider and currency with an underscore, so provider P with
                // currency USD marks P_USD as updated. It is set only after parsing succeeds.
                SettingsStore.feedsSiteUpdated.put(provider + "_" + currency, true);
                // The provider goes in the exchange slot and currency in the tag slot; the lists
                // passed are this task's own fields.
                listener.onSymbolsLoaded("LOADED", provider, currency, symbols, names, pairs);

            } catch (JSONException e) {
                listener.onSymbolsLoaded("FAILED", provider, currency, null, null, null);
                e.printStackTrace();
            }
        } else {
            listener.onSymbolsLoaded("FAILED", provider, currency, null, null, null);
            if (SettingsStore.debugLogging) {
                Log.d("GetList_Feeds", "Result Null!!!");
            }
        }

    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; here the tag, not the provider, fills the
        // exchange slot.
        listener.onSymbolsLoaded("INITIALIZE", tag, currency, null, null, null);
        super.onPreExecute();
    }
}
