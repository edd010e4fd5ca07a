/*
 * Runs each feed task against an ApiStandIn server that the standIn rule starts for each test. For
 * most tasks it checks the final value the task's listener reports; for the weather and forecast
 * fetchers it checks the values they leave in SettingsStore's static fields. Listeners append one
 * string per call to got, and last() runs the main looper until enough calls have arrived, so each
 * test starts one task, waits for it, then starts the next. The counts passed to last() grow by
 * two per task, so each task is expected to report twice before its result is checked.
 */
package app.burnin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;

/** The feed tasks against the web-API stand-in: each returns what its parser computes from the data. */
@RunWith(RobolectricTestRunner.class)
public class FeedTasksTest {
    /**
     * Before each test JUnit builds a new ApiStandIn around a fresh temp copy of the data file,
     * and closes it after the test, so changes made with set() last only for the test that makes
     * them.
     */
    @Rule public StandIn standIn = new StandIn();
    /**
     * Every listener of one test appends to this list in call order. JUnit makes a new test
     * instance per method, so the list starts empty in each test.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        // The tasks read keys and preferences through SettingsStore's static members, so these are
        // set up before any task runs.
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsStore.settingsInstance = new SettingsStore(ctx);
        SettingsStore.loadPrefs(ctx);
        // The weather and forecast calls below pass no key of their own, so a key is stored under
        // this site name in the shared personalApiKeys map.
        SettingsStore.personalApiKeys.put("OpenWeatherMap.com", "owm-key");
    }

    /**
     * Blocks, for at most StandIn.await's 20 s, until got holds at least calls entries, then
     * returns the newest one. With two entries per task, last(2) is the first task's final report
     * and last(4) is the second task's.
     */
    private String last(int calls) throws InterruptedException {
        StandIn.await(() -> got.size() >= calls);
        return got.get(got.size() - 1);
    }

    @Test
    public void cryptoPricesFromBinanceAndCoinbase() throws Exception {
        CryptoPriceTask t = new CryptoPriceTask(null, "CRYPTO0");
        // The listener's key echoes the id given to the constructor, here CRYPTO0, and the
        // expected string checks it.
        t.listener = (key, status, content) -> got.add(key + " " + status + " " + content);
        t.execute("Binance.com", "BTC", "USDT", "");
        assertEquals("CRYPTO0 FINISHED 43250.10", last(2));
        // set() appends this line to the test's data copy, and the next request sees it, so the
        // expected 44000.5 comes from here rather than from the copied file.
        standIn.set("price.BTC-USD", "44000.5");
        CryptoPriceTask c = new CryptoPriceTask(null, "CRYPTO1");
        c.listener = t.listener;
        c.execute("CoinBase.com", "BTC", "USD", "");
        assertEquals("CRYPTO1 FINISHED 44000.5", last(4));
    }

    @Test
    public void fxRatesCrossedFromEuroRates() throws Exception {
        ForexRateTask t = new ForexRateTask(null, "FX0");
        t.listener = (key, status, content) -> got.add(status + " " + content);
        t.execute("ExchangeRatesAPI.io", "USD", "GBP", "");
        assertEquals("FINISHED 0.788991", last(2));
        ForexRateTask p = new ForexRateTask(null, "FX1");
        p.listener = t.listener;
        p.execute("Polygon.io", "EUR", "JPY", "poly-key");
        assertEquals("FINISHED 160.2", last(4));
    }

    @Test
    public void stockQuotesFromFinnhubAndIex() throws Exception {
        StockTask t = new StockTask(null, "STOCK0");
        // The quote is trimmed so that padding around its text does not affect the comparison. The
        // last field is the code the task reports, which is 0 in both successful cases.
        t.listener = (id, status, stock, code) -> got.add(status + " " + stock.trim() + " " + code);
        t.execute("FinnHub.io", "AAPL", "USD", "fh-key");
        assertEquals("FINISHED 190.5 0", last(2));
        StockTask i = new StockTask(null, "STOCK1");
        i.listener = t.listener;
        i.execute("IEXTrading.com", "MSFT", "USD", "");
        assertEquals("FINISHED 375.20 0", last(4));
    }

    @Test
    public void walletBalancesInCoinUnits() throws Exception {
        BalanceFetcher t = new BalanceFetcher(null, "WALLET0");
        t.listener = (key, status, result) -> got.add(status + " " + result);
        t.execute("BTC", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", "BlockChain.info", "");
        assertEquals("FINISHED 0.51234567", last(2));
        BalanceFetcher e = new BalanceFetcher(null, "WALLET1");
        e.listener = t.listener;
        e.execute("ETH", "0x742d35Cc6634C0532925a3b844Bc454e4438f44e", "EtherScan.io", "");
        // The ETH result keeps eighteen decimal places, so the comparison is on the exact text.
        assertEquals("FINISHED 3.250000000000000000", last(4));
    }

    @Test
    public void miningStatsFromNanopoolAndEthermine() throws Exception {
        MiningTask t = new MiningTask(null, "MINING0");
        t.listener = (id, status, hashrate, mean, balance) -> got.add(status + " " + hashrate + " " + mean + " " + balance);
        t.execute("ETH", "0x52bc44d5378309ee2abf1539bf71de1b7d7be3b5", "Nanopool.org");
        assertEquals("FINISHED 125.5 118.25 0.0421", last(2));
        MiningTask e = new MiningTask(null, "MINING1");
        e.listener = t.listener;
        e.execute("ETH", "0xea674fdde714fd979de3edf0f56aa9716b898ec8", "Ethermine.org");
        // The Ethermine values are parsed as doubles and compared with a tolerance, so their text
        // format does not matter. v[0] is the status, and v[2], the mean, is not checked.
        String[] v = last(4).split(" ");
        assertEquals(98.4, Double.parseDouble(v[1]), 1e-4);
        assertEquals(0.125, Double.parseDouble(v[3]), 1e-6);
    }

    @Test
    public void weatherAndForecastOfTheCity() throws Exception {
        // These fetchers take no listener and no id. Their results land in SettingsStore, so the
        // test polls weatherLastUpdate and then reads the stored weather.
        new WeatherFetcher(null).execute("Paris,FR", "imperial", "En");
        StandIn.await(() -> SettingsStore.weatherLastUpdate > 0);
        assertEquals("54.5", SettingsStore.weather.getTemp());
        assertEquals("10d", SettingsStore.weather.getIcon());
        new ForecastTask(null).execute("New York,US", "metric", "En", "6");
        StandIn.await(() -> SettingsStore.forecastLastUpdate > 0);
        // With "6" passed as the fourth argument, the test reads entries at indices 0 and 5 and
        // takes the icon code from each title.
        assertEquals("01n", SettingsStore.quoteInfos[0].getTitle());
        assertEquals("50d", SettingsStore.quoteInfos[5].getTitle());
    }

    @Test
    public void symbolListsSplitBinanceQuotes() throws Exception {
        List<ArrayList<String>> lists = new ArrayList<>();
        SymbolListLoader t = new SymbolListLoader("TAG", "CRYPTO");
        // Each call adds its symbols list and then its names list, so for the n-th call, counting
        // from 0, the symbols sit at index 2n of lists and the names at 2n + 1.
        t.listener = (status, exchange, tag, symbols, names, pairs) -> { got.add(status); lists.add(symbols); lists.add(names); };
        t.execute("Binance.com", "CRYPTO");
        assertEquals("LOADED", last(2));
        // Index 3 is the names list of the second call and index 2 is its symbols list, so this
        // finds USDC among the names and checks that the symbol at the same position is ETH.
        int i = lists.get(3).indexOf("USDC");
        assertEquals("ETH", lists.get(2).get(i));
        // The loader marks the site and type it loaded in feedsSiteUpdated, keyed as site_type.
        assertEquals(Boolean.TRUE, SettingsStore.feedsSiteUpdated.get("Binance.com_CRYPTO"));
        SymbolListLoader s = new SymbolListLoader("TAG", "STOCK");
        s.listener = t.listener;
        s.execute("IEXTrading.com", "STOCK");
        assertEquals("LOADED", last(4));
        // Index size() - 2 is the symbols list of the latest call.
        assertEquals("[AAPL, MSFT, TSLA]", lists.get(lists.size() - 2).toString());
    }

    @Test
    public void translationWordByWord() throws Exception {
        TranslationLoader t = new TranslationLoader(null);
        t.listener = (status, result, code) -> got.add(status + " " + result + " " + code);
        t.execute("MT!", "en", "de", "Hello world");
        // Each word of the input comes back translated, and the reported code is 200.
        assertEquals("FINISHED hallo Welt 200", last(2));
    }

    @Test
    public void unknownItemsTakeTheErrorPaths() throws Exception {
        CryptoPriceTask t = new CryptoPriceTask(null, "CRYPTO0");
        t.listener = (key, status, content) -> got.add(status + " " + content);
        // An unknown symbol still ends the task, with ERROR status and the error text as its
        // content.
        t.execute("Binance.com", "XYZ", "USDT", "");
        assertEquals("ERROR (Error Loading)", last(2));
        StockTask s = new StockTask(null, "STOCK0");
        s.listener = (id, status, stock, code) -> got.add(status + " " + stock + " " + code);
        s.execute("IEXTrading.com", "NOPE", "USD", "");
        // The stock task also reports a code on failure, 901 here, next to the same error text.
        assertEquals("ERROR (Error Loading) 901", last(4));
        TranslationLoader tr = new TranslationLoader(null);
        tr.listener = (status, result, code) -> got.add(status + " " + code);
        tr.execute("MT!", "en", "xx", "hello");
        // An unsupported target language reports FINISHED with code 403 rather than ERROR.
        assertEquals("FINISHED 403", last(6));
        SettingsStore.weatherErrorCount = SettingsStore.weatherErrorCode = 0; // an earlier test's errors
        new WeatherFetcher(null).execute("Atlantis,XX", "metric", "En");
        StandIn.await(() -> SettingsStore.weatherErrorCount > 0);
        // An unknown city leaves error code 2.
        assertEquals(2, SettingsStore.weatherErrorCode);
    }
}
