/*
 * Drives the personal API-key editor under Robolectric and checks what reaches SettingsStore. Each
 * test builds real activities, clicks their views, then reloads SettingsStore from the default
 * shared preferences, so assertions read what was committed rather than what an editor holds in
 * memory. The key editor is reached in two ways. One is the status row of a crypto feed row, which
 * must start it with the selected exchange as an extra. The other is a direct start for the export
 * and import buttons, whose file-picker result is answered with a temporary file.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

/** The API-key editor: keys, the status row in the feed editors, encrypted export and import. */
@RunWith(RobolectricTestRunner.class)
public class ApiKeysTest {
    /**
     * The application context all helpers use; its default preferences are where saves, exports
     * and imports are read back from.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks due within the next second, so work an activity posts after a click
     * or selection has run before the next step reads its views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The key editor as the status row of a crypto row opens it. */
    private Add_API_Keys_Activity openFromStatusRow() {
        // A new crypto editor gets one row through Add. Clicking that row's second status
        // container must start the key editor with Binance.com as SELECTED.
        Add_Crypto_Activity editor = Robolectric.buildActivity(Add_Crypto_Activity.class).setup().get();
        editor.findViewById(R.id.btn_add).performClick();
        idle();
        editor.findViewById(R.id.status_container_second).performClick();
        // getNextStartedActivity hands back the started intent, which is then used unchanged to
        // build the key editor as the app would.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals("Binance.com", intent.getStringExtra("SELECTED"));
        return Robolectric.buildActivity(Add_API_Keys_Activity.class, intent).setup().get();
    }

    /**
     * Key rows are found by a view tag holding the provider name, under views_frame;
     * findViewWithTag gives null when no row carries that tag.
     */
    private static View keyRow(Activity keys, String provider) {
        return ((ViewGroup) keys.findViewById(R.id.views_frame)).findViewWithTag(provider);
    }

    private static void typeKey(Activity keys, String provider, String key) {
        ((TextView) keyRow(keys, provider).findViewById(R.id.txt_apikey)).setText(key);
    }

    /**
     * Reloads SettingsStore first, so the value checked is the one committed to preferences. A
     * provider with no key reads back as an empty string, as the deletion and import checks below
     * rely on.
     */
    private String storedKey(String provider) {
        SettingsStore.loadPrefs(app);
        return SettingsStore.personalApiKeys.get(provider);
    }

    /**
     * Switches the first row's exchange spinner and returns its status text after idling, since
     * the status changes only once the selection is handled. The assertions below show position 0
     * is Binance.com and position 1 is CoinBase.com.
     */
    private String status(Activity editor, int exchange) {
        View row = ((ViewGroup) editor.findViewById(R.id.views_frame)).getChildAt(0);
        ((android.widget.Spinner) row.findViewById(R.id.spinner_exchange)).setSelection(exchange);
        idle();
        return ((TextView) row.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void addedKeysAreStoredADeletedOneIsGoneTheStatusRowShowsThemAndHelpOffersThePack() {
        SettingsStore.loadPrefs(app);
        Add_API_Keys_Activity keys = openFromStatusRow();
        typeKey(keys, "Binance.com", "binance-personal-key");
        typeKey(keys, "CoinBase.com", "coinbase-personal-key");
        // Saving writes both typed keys. Only the CoinBase key is checked here; the Binance key is
        // checked after the second round.
        keys.findViewById(R.id.btn_save).performClick();
        assertEquals("coinbase-personal-key", storedKey("CoinBase.com"));

        // A second key editor is opened, so the deletion acts on rows refilled from the stored
        // keys.
        keys = openFromStatusRow();
        keyRow(keys, "CoinBase.com").findViewById(R.id.delete_content).performClick();
        keys.findViewById(R.id.btn_save).performClick();
        assertEquals("binance-personal-key", storedKey("Binance.com"));
        // After deletion the provider reads back empty, the same value an absent key gives, while
        // the other key survives the second save.
        assertEquals("", storedKey("CoinBase.com"));

        // A fresh crypto editor reads the saved keys, so its status text reflects both saves
        // above.
        Add_Crypto_Activity editor = Robolectric.buildActivity(Add_Crypto_Activity.class).setup().get();
        editor.findViewById(R.id.btn_add).performClick();
        idle();
        assertEquals("Personal API-Key Available", status(editor, 0));
        assertEquals("API-Key not found! (CoinBase.com) Tap to add", status(editor, 1));

        // The help dialog's negative button must open the purchase screen with FEEDS_PACK
        // selected. The second key editor is reused only to reach its help button.
        keys.findViewById(R.id.btn_help).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent subscribe = shadowOf(keys).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("FEEDS_PACK", subscribe.getStringExtra("SELECTED"));
    }

    /**
     * Clicks the export or import button on a new key editor and takes the picker intent it
     * started for a result. It then answers with RESULT_OK and the temp file's file URI; the toast
     * asserted right after shows the editor finished reading or writing within this call.
     */
    private Add_API_Keys_Activity pick(int button, File file) {
        Add_API_Keys_Activity keys = Robolectric.buildActivity(Add_API_Keys_Activity.class).setup().get();
        keys.findViewById(button).performClick();
        Intent picker = shadowOf(keys).getNextStartedActivityForResult().intent;
        shadowOf(keys).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return keys;
    }

    @Test
    public void anExportedFileImportsBackOnAFreshStore() throws Exception {
        // Keys are seeded as the JSON map the editor keeps under Map_Personal_API_Keys, then
        // loaded into SettingsStore.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("Map_Personal_API_Keys", "{\"FinnHub.io\":\"finnhub-personal-key\"}").commit();
        SettingsStore.loadPrefs(app);
        File file = File.createTempFile("keys", ".cwk");
        pick(R.id.btn_export, file);
        assertEquals("All KEYS Exported.", ShadowToast.getTextOfLatestToast());
        // Only shows the export wrote more than 16 bytes; the file content itself is not compared.
        assertTrue(file.length() > 16);

        // Clearing every preference and reloading leaves FinnHub.io empty, so only the import can
        // bring the key back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        SettingsStore.loadPrefs(app);
        assertEquals("", SettingsStore.personalApiKeys.get("FinnHub.io"));
        pick(R.id.btn_import, file);
        // Matched by suffix because the start of the import message is not pinned here.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("KEYS Imported."));
        assertEquals("finnhub-personal-key", storedKey("FinnHub.io"));
        file.delete();
    }

    @Test
    public void aDamagedFileIsReportedAndTheKeysStay() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("Map_Personal_API_Keys", "{\"FinnHub.io\":\"finnhub-personal-key\"}").commit();
        SettingsStore.loadPrefs(app);
        File file = File.createTempFile("damaged", ".cwk");
        // Plain text in place of an exported file must make the import fail.
        Files.write(file.toPath(), "not an exported key file, just some bytes".getBytes());
        Add_API_Keys_Activity keys = pick(R.id.btn_import, file);
        assertEquals("Failed to import KEYS!", ShadowToast.getTextOfLatestToast());
        // The failed import must touch neither the in-memory map nor preferences, and the
        // provider's row must still be shown.
        assertEquals("finnhub-personal-key", SettingsStore.personalApiKeys.get("FinnHub.io"));
        assertEquals("finnhub-personal-key", storedKey("FinnHub.io"));
        assertNotNull(keyRow(keys, "FinnHub.io"));
        file.delete();
    }
}
