/*
 * Exercises the crypto, FX and stock editors against sites answered under the StandIn rule. Each
 * test marks the app as paid, gives personal API keys for chosen sites, opens an editor and waits
 * for its site lists. It then adds rows, types symbols and saves. The helpers come from
 * FeedEditorsTest, and after() calls unpaid so later tests start unpaid. Saved feeds are read back
 * from SettingsStore's static lists. A row with an unknown symbol, or with the same currency on
 * both sides, is expected to be left out.
 */
package ir.sellario.cryptowake2.main;

import static ir.sellario.cryptowake2.main.FeedEditorsTest.addRow;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.idle;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.keys;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.open;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.pay;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.save;
import static ir.sellario.cryptowake2.main.FeedEditorsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.burnin.StandIn;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;

/** The crypto, FX and stock editors: symbol lists from the web-API stand-in, rows, save. */
@RunWith(RobolectricTestRunner.class)
public class SymbolListEditorsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void after() {
        FeedEditorsTest.unpaid();
    }

    /** Opens the editor and waits until its GetListDialog has every site's list. */
    private static <T extends Activity> T openAndDownload(Class<T> editor, String market, String... sites) throws Exception {
        T activity = open(editor);
        StandIn.await(() -> {
            // feedsSiteUpdated holds a Boolean for each site_market key, such as site A with
            // market CRYPTO giving A_CRYPTO. Only TRUE counts, so a site that is still missing
            // (null) or has failed (FALSE) keeps the wait going.
            for (String site : sites) if (!Boolean.TRUE.equals(SettingsStore.feedsSiteUpdated.get(site + "_" + market))) return false;
            return true;
        });
        // idle lets the main thread apply the lists and close the download dialog before any rows
        // are added.
        idle();
        return activity;
    }

    @Test
    public void cryptoPairsFromTheDownloadedListsAreSavedForTheAod() throws Exception {
        pay();
        keys("Binance.com", "CoinBase.com");
        Add_Crypto_Activity editor = openAndDownload(Add_Crypto_Activity.class, "CRYPTO", "Binance.com", "CoinBase.com");
        View btc = addRow(editor);
        // A key was given for this site, so the row shows the personal-key status.
        assertEquals("Personal API-Key Available", ((TextView) btc.findViewById(R.id.status_text)).getText().toString());
        assertTrue(btc.findViewById(R.id.edittext_from).isEnabled()); // a personal key unlocks it
        type(btc, R.id.edittext_from, "BTC");
        type(btc, R.id.edittext_to, "USDT");
        assertEquals("Correct", ((TextView) btc.findViewById(R.id.text_status)).getText().toString());
        View eth = addRow(editor);
        type(eth, R.id.edittext_from, "ETH");
        type(eth, R.id.edittext_to, "BTC");
        View unknown = addRow(editor);
        type(unknown, R.id.edittext_from, "DOGE");
        type(unknown, R.id.edittext_to, "USDT");
        // Each pair is checked against the downloaded lists as it is typed: a pair that is found
        // shows Correct, and a pair absent from every list shows Not found.
        assertEquals("Not found", ((TextView) unknown.findViewById(R.id.text_status)).getText().toString());

        save(editor);
        // Two of the three rows are kept, in row order. The second row's expected source is the
        // first site passed to keys.
        assertEquals(2, SettingsStore.cryptoFeeds.size());
        assertEquals("BTC", SettingsStore.cryptoFeeds.get(0).getBase());
        assertEquals("USDT", SettingsStore.cryptoFeeds.get(0).getQuote());
        assertEquals("ETH", SettingsStore.cryptoFeeds.get(1).getBase());
        assertEquals("Binance.com", SettingsStore.cryptoFeeds.get(1).getSource());
    }

    @Test
    public void fxPairsFromTheDownloadedListsAreSavedForTheAod() throws Exception {
        pay();
        keys("ExchangeRatesAPI.io", "Polygon.io", "RatesAPI.io");
        Add_Fx_Activity editor = openAndDownload(Add_Fx_Activity.class, "FX", "ExchangeRatesAPI.io", "Polygon.io", "RatesAPI.io");
        View usd = addRow(editor);
        type(usd, R.id.edittext_from, "USD");
        type(usd, R.id.edittext_to, "JPY");
        View gbp = addRow(editor);
        type(gbp, R.id.edittext_from, "GBP");
        type(gbp, R.id.edittext_to, "CHF");
        View same = addRow(editor);
        type(same, R.id.edittext_from, "USD");
        type(same, R.id.edittext_to, "USD");

        save(editor);
        // The USD-to-USD row is left out, so only two feeds remain.
        assertEquals(2, SettingsStore.fxFeeds.size());
        assertEquals("USD", SettingsStore.fxFeeds.get(0).getPrimary());
        assertEquals("JPY", SettingsStore.fxFeeds.get(0).getSecondary());
        assertEquals("GBP", SettingsStore.fxFeeds.get(1).getPrimary());
        assertEquals("ExchangeRatesAPI.io", SettingsStore.fxFeeds.get(1).getSource());
    }

    @Test
    public void stocksFromTheDownloadedListsAreSavedForTheAod() throws Exception {
        pay();
        keys("FinnHub.io", "IEXTrading.com");
        Add_Stock_Activity editor = openAndDownload(Add_Stock_Activity.class, "STOCK", "FinnHub.io", "IEXTrading.com");
        View aapl = addRow(editor);
        type(aapl, R.id.edittext_from, "AAPL");
        // Typing a known stock symbol fills the company field from the downloaded list.
        assertEquals("Apple Inc.", ((TextView) aapl.findViewById(R.id.company)).getText().toString());
        type(addRow(editor), R.id.edittext_from, "MSFT");
        type(addRow(editor), R.id.edittext_from, "ZZZZ");

        save(editor);
        assertEquals(2, SettingsStore.stockFeeds.size());
        assertEquals("AAPL", SettingsStore.stockFeeds.get(0).getValue());
        assertEquals("MSFT", SettingsStore.stockFeeds.get(1).getValue());
        assertEquals("FinnHub.io", SettingsStore.stockFeeds.get(1).getSource());
        // No digit mode was chosen in the row, so the saved feed carries this one.
        assertEquals("(Auto) 3-Significant", SettingsStore.stockFeeds.get(1).getDigitMode());
    }

    @Test
    public void aSiteThatFailsLeavesTheEditorUsableAndALongPressDownloadsAgain() throws Exception {
        pay();
        keys("IEXTrading.com"); // FinnHub refuses a request without a key
        Add_Stock_Activity editor = open(Add_Stock_Activity.class);
        // The wait needs FALSE for one site and TRUE for the other, so it ends only after both
        // requests have completed.
        StandIn.await(() -> Boolean.FALSE.equals(SettingsStore.feedsSiteUpdated.get("FinnHub.io_STOCK"))
                && Boolean.TRUE.equals(SettingsStore.feedsSiteUpdated.get("IEXTrading.com_STOCK")));
        idle();
        // No fragment tagged "dialog" remains, and the editor stays open after one site has
        // failed.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("dialog")); // closed, rows usable
        assertFalse(editor.isFinishing());

        keys("IEXTrading.com", "FinnHub.io");
        // With keys now given for both sites, a long press on btn_interval downloads again; the
        // test ends once the failed site is marked TRUE.
        editor.findViewById(R.id.btn_interval).performLongClick();
        StandIn.await(() -> Boolean.TRUE.equals(SettingsStore.feedsSiteUpdated.get("FinnHub.io_STOCK")));
    }
}
