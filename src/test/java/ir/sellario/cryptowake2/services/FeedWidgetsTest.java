/*
 * Runs the AOD with feed rows saved in preferences and checks what each feed widget shows from the
 * responses that the StandIn rule gives. The tests cover crypto prices with refresh and the saved
 * last price, manual update by long press, the error state of an unknown pair, and price alarm
 * notifications. They also cover the klines chart, fx, stock, wallet and mining rows, and weather
 * with its forecast. start writes the rows and settings, grants the full pack, launches
 * MainActivity and sends screen off, keeping the overlay in aod. Rows are found by tags made of
 * the feed type and row index. tick advances main-looper time, and Thread.sleep comes before it
 * where a row must first go stale.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.PaidStore;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.burnin.StandIn;
import app.feeds.FiveSignificantRatesSettings;
import app.feeds.FiveSignificantSettings;
import app.feeds.FourSignificantSettings;
import app.feeds.KlineIndicatorSettings;
import app.feeds.RatesSettings;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.FeedEditorsTest;
import ir.sellario.cryptowake2.main.MainActivity;

/** The feed widgets of the AOD (Service_AOD at screen off), fed by the web-API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedWidgetsTest {
    @Rule public StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Holds the overlay from the last start, replaced when a test reopens the AOD through
     * AodOverlay.root.
     */
    private View aod;

    @After
    public void after() {
        FeedEditorsTest.unpaid();
    }

    /**
     * Every row built here passes 0 as the first argument of configureCustom. The digit mode is a
     * string such as "2" or "5", and chart is true for the row the chart first draws in
     * chartRowDrawsItsKlines.
     */
    private static KlineIndicatorSettings crypto(String site, String base, String quote, String digits, boolean chart) {
        KlineIndicatorSettings f = new KlineIndicatorSettings();
        f.configureCustom(0, base, quote, site);
        f.setDigitMode(digits);
        f.setCustom(chart);
        return f;
    }

    /** Saves the lists as the editors do, turns the named widgets on and shows the AOD. */
    private void start(List<KlineIndicatorSettings> cryptoRows, String... enabled) throws Exception {
        // A sticky battery intent at 80 of 100 gives any component that reads the current battery
        // state a value.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Clock and date are off so the overlay holds only the widgets a test names. A refresh
        // delay of 1 s is what lets a 1.1 s sleep make the rows stale.
        SharedPreferences.Editor e = prefs.edit().putBoolean("Service_AOD_Enabled", true).putBoolean("Clock_Enabled", false)
                .putBoolean("Date_Enabled", false).putInt("Crypto_Refresh_Delay", 1)
                .putString("List_Object_Feeds_Crypto", new Gson().toJson(cryptoRows))
                .putString("Map_Personal_API_Keys", "{\"Binance.com\":\"NOTREQUIRED\",\"CoinBase.com\":\"NOTREQUIRED\",\"Polygon.io\":\"poly-key\","
                        + "\"FinnHub.io\":\"fh-key\",\"IEXTrading.com\":\"NOTREQUIRED\",\"ExchangeRatesAPI.io\":\"NOTREQUIRED\",\"BlockChain.info\":\"NOTREQUIRED\",\"Ripple.com\":\"NOTREQUIRED\",\"OpenWeatherMap.com\":\"owm-key\"}");
        // Every name given is set true in the same edit; with no names given, only the settings
        // above apply.
        for (String name : enabled) e.putBoolean(name, true);
        e.commit();
        PaidStore.own(app.getString(R.string.ID_Full_Pack), "inapp", true); // the Full Pack, bought earlier
        // The activity and its services come up before the screen-off broadcast that opens the
        // AOD.
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        // A null root means the AOD never opened, and the assertion reports it with its message.
        aod = AodOverlay.root();
        assertNotNull("no AOD", aod);
    }

    private static void tick() {
        // One second of main-looper time, which runs timers that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String text(String row, int id) {
        // The row is found by its tag, such as "CRYPTO0" for the first crypto row, and the field
        // by id inside that row; an unknown tag makes findViewById fail on null.
        return ((TextView) aod.findViewWithTag(row).findViewById(id)).getText().toString();
    }

    private void awaitText(String row, int id, String expected) throws InterruptedException {
        try {
            // If the condition never holds, StandIn.await ends with an AssertionError. Catching it
            // lets assertEquals fail with the row as the message and both texts shown.
            StandIn.await(() -> text(row, id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(row, expected, text(row, id));
        }
    }

    @Test
    public void cryptoRowsShowPricesAndFollowTheData() throws Exception {
        start(Arrays.asList(crypto("Binance.com", "BTC", "USDT", "2", false), crypto("CoinBase.com", "ETH", "BTC", "5", false)));
        awaitText("CRYPTO0", R.id.aod_val, "43250.1");
        awaitText("CRYPTO1", R.id.aod_val, "0.05273");
        // The new price is set before the sleep, so the fetch after the rows go stale returns it.
        standIn.set("price.BTC-USDT", "44100.25");
        // the rows are stale after Crypto_Refresh_Delay (1 s); the next tick fetches them again
        Thread.sleep(1100);
        tick();
        awaitText("CRYPTO0", R.id.aod_val, "44100.25");
        // the price is saved with the row, where loadPrefs reads it back
        assertTrue(prefs.getString("List_Object_Feeds_Crypto", "").contains("44100.25"));
    }

    @Test
    public void aPaidCryptoRowShowsItsLastPriceAtTheNextScreenOffBeforeItsRefreshDelay() throws Exception {
        start(Arrays.asList(crypto("Binance.com", "BTC", "USDT", "2", false)));
        awaitText("CRYPTO0", R.id.aod_val, "43250.1");
        // User present closes the first overlay, and the delay rises to 120 s before the next
        // screen off, so the new overlay's row is still fresh and must not fetch again.
        AodOverlay.send(new Intent(Intent.ACTION_USER_PRESENT));
        standIn.set("price.BTC-USDT", "44100.25");
        prefs.edit().putInt("Crypto_Refresh_Delay", 120).commit();
        AodOverlay.send(new Intent(Intent.ACTION_SCREEN_OFF));
        aod = AodOverlay.root();
        tick();
        // not fetched again within the 120 s: the row shows the price saved with it
        assertEquals("43250.1", text("CRYPTO0", R.id.aod_val));
    }

    @Test
    public void onlyManualUpdatesByALongPress() throws Exception {
        // With auto refresh off and the crypto widget off, nothing fetches on its own, so after
        // the first tick FX0 is still empty.
        prefs.edit().putBoolean("Fx_Auto_Refresh", false).putBoolean("Crypto_Enabled", false).commit();
        FourSignificantSettings fx = new FourSignificantSettings();
        fx.setEnabled(true); fx.setSource("ExchangeRatesAPI.io"); fx.setPrimary("EUR"); fx.setSecondary("USD"); fx.setDigitMode("4");
        // The same settings object listed twice gives two identical rows, FX0 and FX1.
        startWith("List_Object_Feeds_Fx", Arrays.asList(fx, fx), "Fx_Enabled");
        tick();
        assertEquals("", text("FX0", R.id.aod_val));
        standIn.set("fx.USD", "1.2345");
        // Long-pressing the second row must set the title at once and also fill FX0. One tick
        // later the title is back to the fx heading.
        aod.findViewWithTag("FX1").performLongClick();
        assertEquals("MANUAL UPDATE", ((TextView) aod.findViewById(R.id.feed_title)).getText().toString());
        awaitText("FX0", R.id.aod_val, "1.2345");
        tick();
        assertEquals(" -- FX -- ", ((TextView) aod.findViewById(R.id.feed_title)).getText().toString());
    }

    @Test
    public void unknownPairShowsTheRowsErrorState() throws Exception {
        // An unknown pair in row 0 must not stop row 1: row 0 shows ERROR in aod_to with its value
        // struck through, and row 1 still gets its price.
        start(Arrays.asList(crypto("Binance.com", "XYZ", "USDT", "2", false), crypto("Binance.com", "BTC", "USDT", "2", false)));
        awaitText("CRYPTO0", R.id.aod_to, "ERROR");
        TextView value = aod.findViewWithTag("CRYPTO0").findViewById(R.id.aod_val);
        assertTrue((value.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        awaitText("CRYPTO1", R.id.aod_val, "43250.1");
    }

    /**
     * Only notifications on the PRICE_ALARMS channel count, so other notifications the app posts
     * do not change the totals.
     */
    private static List<Notification> alarms(NotificationManager manager) {
        List<Notification> found = new java.util.ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications())
            if ("PRICE_ALARMS".equals(n.getChannelId())) found.add(n);
        return found;
    }

    @Test
    public void priceAlarmFiresWhenThePriceCrossesIt() throws Exception {
        KlineIndicatorSettings btc = crypto("Binance.com", "BTC", "USDT", "2", false);
        btc.setAlarm(true);
        // Max 44000 with an empty min: the first price, 43250.1, is below it and posts nothing,
        // and 44100.25 crosses it, so exactly one alarm is posted, titled with the pair and the
        // price.
        btc.setAlarmMax("44000");
        btc.setAlarmMin("");
        start(Arrays.asList(btc, crypto("Binance.com", "ETH", "USDT", "2", false)));
        awaitText("CRYPTO0", R.id.aod_val, "43250.1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, alarms(manager).size());
        standIn.set("price.BTC-USDT", "44100.25");
        Thread.sleep(1100);
        tick();
        awaitText("CRYPTO0", R.id.aod_val, "44100.25");
        assertEquals(1, alarms(manager).size());
        assertEquals("BTC/USDT 44100.25", shadowOf(alarms(manager).get(0)).getContentTitle().toString());
        // still above: no second alarm
        manager.cancelAll();
        standIn.set("price.BTC-USDT", "44200.5");
        Thread.sleep(1100);
        tick();
        awaitText("CRYPTO0", R.id.aod_val, "44200.5");
        assertEquals(0, alarms(manager).size());
    }

    @Test
    public void chartRowDrawsItsKlines() throws Exception {
        // The status ends in (OK) once the klines are drawn, and it names the pair, the 30m
        // interval and the source.
        start(Arrays.asList(crypto("Binance.com", "BTC", "USDT", "2", true), crypto("Binance.com", "ETH", "USDC", "2", false)), "Chart_Enabled");
        TextView status = aod.findViewById(R.id.aod_chart_status);
        StandIn.await(() -> status.getText().toString().endsWith("(OK)"));
        assertEquals("BTC/USDT 30m Binance.com (OK)", status.getText().toString());
        assertNotNull(((ImageView) aod.findViewById(R.id.aod_chart)).getDrawable());
        // a tap picks another row for the chart
        aod.findViewWithTag("CRYPTO1").performClick();
        // Each poll ticks the looper, so the new row's fetch and redraw get time to run between
        // checks.
        StandIn.await(() -> { tick(); return status.getText().toString().equals("ETH/USDC 30m Binance.com (OK)"); });
    }

    /**
     * Stores another feed type's rows under key and passes an empty crypto list, so only that feed
     * shows under the named widget.
     */
    private void startWith(String key, Object rows, String enabled) throws Exception {
        prefs.edit().putString(key, new Gson().toJson(rows)).commit();
        start(Arrays.asList(), enabled);
    }

    @Test
    public void fxRowsShowRates() throws Exception {
        FourSignificantSettings fx1 = new FourSignificantSettings(), fx2 = new FourSignificantSettings();
        fx1.setEnabled(true); fx1.setSource("ExchangeRatesAPI.io"); fx1.setPrimary("USD"); fx1.setSecondary("GBP"); fx1.setDigitMode("4");
        fx2.setEnabled(true); fx2.setSource("Polygon.io"); fx2.setPrimary("EUR"); fx2.setSecondary("JPY"); fx2.setDigitMode("2");
        startWith("List_Object_Feeds_Fx", Arrays.asList(fx1, fx2), "Fx_Enabled");
        awaitText("FX0", R.id.aod_val, "0.789");
        // The Polygon row uses digit mode "2" while the first uses "4", so the two rows are
        // checked with their own expected texts.
        awaitText("FX1", R.id.aod_val, "160.2");
    }

    @Test
    public void stockRowsShowQuotes() throws Exception {
        RatesSettings st1 = new RatesSettings(), st2 = new RatesSettings();
        st1.setEnabled(true); st1.setSource("FinnHub.io"); st1.setValue("AAPL"); st1.setCurrency("USD"); st1.setDigitMode("2");
        st2.setEnabled(true); st2.setSource("IEXTrading.com"); st2.setValue("MSFT"); st2.setCurrency("USD"); st2.setDigitMode("2");
        startWith("List_Object_Feeds_Stock", Arrays.asList(st1, st2), "Stock_Enabled");
        awaitText("STOCK0", R.id.aod_val, "190.5");
        awaitText("STOCK1", R.id.aod_val, "375.2");
    }

    @Test
    public void walletRowsShowBalances() throws Exception {
        FiveSignificantRatesSettings w1 = new FiveSignificantRatesSettings(), w2 = new FiveSignificantRatesSettings();
        w1.setEnabled(true); w1.setSource("BlockChain.info"); w1.setPrimary("Cold"); w1.setSecondary("1BoatSLRHtKNngkdXEeobR76b53LETtpyT"); w1.setTertiary("BTC"); w1.setDigitMode("4");
        w2.setEnabled(true); w2.setSource("Ripple.com"); w2.setPrimary("Hot"); w2.setSecondary("rEb8TK3gBgk5auZkwc6sHnwrGVJH8DuaLh"); w2.setTertiary("XRP"); w2.setDigitMode("2");
        startWith("List_Object_Feeds_Wallet", Arrays.asList(w1, w2), "Wallet_Enabled");
        awaitText("WALLET0", R.id.aod_wallet_value, "0.5123");
        awaitText("WALLET1", R.id.aod_wallet_value, "880.25");
    }

    @Test
    public void miningRowsShowPoolStats() throws Exception {
        FiveSignificantSettings m1 = new FiveSignificantSettings(), m2 = new FiveSignificantSettings();
        m1.setEnabled(true); m1.setSource("Nanopool.org"); m1.setPrimary("Rig1"); m1.setSecondary("0x52bc44d5378309ee2abf1539bf71de1b7d7be3b5"); m1.setTertiary("ETH"); m1.setDigitMode("4");
        m2.setEnabled(true); m2.setSource("Ethermine.org"); m2.setPrimary("Rig2"); m2.setSecondary("0xea674fdde714fd979de3edf0f56aa9716b898ec8"); m2.setTertiary("ETH"); m2.setDigitMode("2");
        startWith("List_Object_Feeds_Mining", Arrays.asList(m1, m2), "Mining_Enabled");
        // The mining name line joins the row's name, rate, average and balance with its coin into
        // one text.
        awaitText("MINING0", R.id.aod_mining_name, "Rig1 126Rate 118AVG 0.0421ETH");
        awaitText("MINING1", R.id.aod_mining_name, "Rig2 98Rate 101AVG 0.13ETH");
    }

    @Test
    public void weatherLineAndForecastSlots() throws Exception {
        // The location is saved before start, so the overlay has it when the weather widget opens.
        prefs.edit().putString("Weather_Location", "London,GB").commit();
        start(Arrays.asList(), "Weather_Enabled", "Forecast_Enabled");
        StandIn.await(() -> { tick(); return ((TextView) aod.findViewById(R.id.aod_weather_line)).getText().toString().equals("9.0°c broken clouds"); });
        // The wait is for the sixth slot; after it, the first slot's text and the first and sixth
        // icons are checked.
        StandIn.await(() -> { tick(); return ((TextView) aod.findViewById(R.id.item6_maxmin)).getText().length() > 0; });
        assertEquals("10°c⇡\n7°c⇣", ((TextView) aod.findViewById(R.id.item1_maxmin)).getText().toString());
        int[] icons = {R.id.item1_icon, R.id.item6_icon};
        // getIdentifier turns the drawable name into a resource id, and getCreatedFromResId gives
        // the id the view's drawable was built from; slots 1 and 6 expect different icons.
        assertEquals(app.getResources().getIdentifier("w_04d", "drawable", app.getPackageName()),
                shadowOf(((ImageView) aod.findViewById(icons[0])).getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getIdentifier("w_01d", "drawable", app.getPackageName()),
                shadowOf(((ImageView) aod.findViewById(icons[1])).getDrawable()).getCreatedFromResId());
    }
}
