/*
 * Turns the billing client's purchase list and any DNA unlock keys into app-wide entitlement flags
 * held as static fields on SettingsStore, then derives the feature blocks from them.
 * updatePurchases is the single entry point: it records grants from acknowledged purchases,
 * applies DNA unlocks, cascades bundles and subscriptions into finer grants, re-blocks whatever is
 * still not covered, and finally switches off and persists the enabled flag of each blocked
 * module. Every step reads and writes the same shared SettingsStore fields, so the order of steps
 * decides the final state, and logAccessState snapshots that state at three points when debug
 * logging is on. describeResponseCode is a separate helper that names billing response codes.
 */
package app.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.font.AppUtils;
import app.settings.SettingsStore;

import com.android.billingclient.api.Purchase;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a Context for string resources and DNA lookups plus the default SharedPreferences that
 * disabled modules are written to; instances keep no entitlement state of their own, as every
 * result lands in SettingsStore.
 */
public class PurchaseManager {

    private String tag;
    private Context context;
    private SharedPreferences prefs;

    public PurchaseManager(Context context) {
        this.context = context;
        // Log tag from the runtime class's simple name, used only for the DNA unlock message.
        this.tag = this.getClass().getSimpleName();
        // updatePurchases only ever writes false into these preferences, under keys such as
        // Weather_Enabled.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Static so it can be called without an instance; builds one multi-line debug message listing
     * each entitlement, block, premium-access, DNA, real-purchase and module-enabled flag, with a
     * filled dot for true and a hollow dot for false.
     */
    public static void logAccessState(String label) {
        // Returns before the large string concatenation is built, so calls cost almost nothing
        // when debug logging is off.
        if (!SettingsStore.debugLogging) return;
        Log.d("IACCESS", "\n================= " + label + " ===============" +
                ("\nPurchased_Full_Pack ") + (SettingsStore.purchasedFullPack ? " ⬤" : " ◯") +
                ("\nPurchased_Extra_Donate ") + (SettingsStore.purchasedExtraDonate ? " ⬤" : " ◯") +
                ("\nPurchased_Theme_Pack ") + (SettingsStore.purchasedThemePack ? " ⬤" : " ◯") +
                ("\n-----OLD-----") +
                ("\nPurchased_Weather_Pack ") + (SettingsStore.purchasedWeatherPack ? " ⬤" : " ◯") +
                ("\nPurchased_Crypto_Pack ") + (SettingsStore.purchasedCryptoPack ? " ⬤" : " ◯") +
                ("\nPurchased_Mining_Pack ") + (SettingsStore.purchasedMiningPack ? " ⬤" : " ◯") +
                ("\nPurchased_FX_Pack ") + (SettingsStore.purchasedFxPack ? " ⬤" : " ◯") +
                ("\nPurchased_Stock_Pack ") + (SettingsStore.purchasedStockPack ? " ⬤" : " ◯") +
                ("\n-----SUBS-----") +
                ("\nSubscribed_Feed_All ") + (SettingsStore.subscribedFeedAll ? " ⬤" : " ◯") +
                ("\nSubscribed_Weather_Forecast ") + (SettingsStore.subscribedWeatherForecast ? " ⬤" : " ◯") +
                ("\nSubscribed_Feed_Stocks ") + (SettingsStore.subscribedFeedStocks ? " ⬤" : " ◯") +
                ("\nSubscribed_Feed_FX ") + (SettingsStore.subscribedFeedFx ? " ⬤" : " ◯") +
                ("\nSubscribed_Feed_Crypto ") + (SettingsStore.subscribedFeedCrypto ? " ⬤" : " ◯") +
                ("\n---BLOCKAGES---") +
                ("\nBlock_Widget_Weather ") + (SettingsStore.blockWidgetWeather ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Forecast ") + (SettingsStore.blockWidgetForecast ? " ⬤" : " ◯") +
                ("\nBlock_Weather_Extra ") + (SettingsStore.blockWeatherExtra ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Crypto ") + (SettingsStore.blockWidgetCrypto ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Mining ") + (SettingsStore.blockWidgetMining ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Crypto_Chart ") + (SettingsStore.blockWidgetCryptoChart ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Wallet ") + (SettingsStore.blockWidgetWallet ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Stocks ") + (SettingsStore.blockWidgetStocks ? " ⬤" : " ◯") +
                ("\nBlock_Widget_Fx ") + (SettingsStore.blockWidgetFx ? " ⬤" : " ◯") +
                ("\nBlock_Notifications_Extra ") + (SettingsStore.blockNotificationsExtra ? " ⬤" : " ◯") +
                ("\nBlock_Battery_Extra ") + (SettingsStore.blockBatteryExtra ? " ⬤" : " ◯") +
                ("\nBlock_Assistant_Extra ") + (SettingsStore.blockAssistantExtra ? " ⬤" : " ◯") +
                ("\nBlock_WorldTime_Extra ") + (SettingsStore.blockWorldTimeExtra ? " ⬤" : " ◯") +
                ("\nBlock_Themes_And_Styles ") + (SettingsStore.blockThemesAndStyles ? " ⬤" : " ◯") +
                ("\nBlock_Backup_Restore ") + (SettingsStore.blockBackupRestore ? " ⬤" : " ◯") +
                ("\n---APIKeys---") +
                ("\nPremium_Access_Weather ") + (SettingsStore.includePremiumWeather ? " ⬤" : " ◯") +
                ("\nPremium_Access_Forecast ") + (SettingsStore.includePremiumForecast ? " ⬤" : " ◯") +
                ("\nPremium_Access_Crypto ") + (SettingsStore.includePremiumCrypto ? " ⬤" : " ◯") +
                ("\nPremium_Access_Stock ") + (SettingsStore.includePremiumStock ? " ⬤" : " ◯") +
                ("\nPremium_Access_Fx ") + (SettingsStore.includePremiumFx ? " ⬤" : " ◯") +
                ("\n----DNA----") +
                ("\nPurchased_Theme_Pack_DNA ") + (SettingsStore.purchasedThemePackDna ? " ⬤" : " ◯") +
                ("\n----REAL----") +
                ("\nPurchased_Theme_Pack_REAL ") + (SettingsStore.purchasedThemePackReal ? " ⬤" : " ◯") +
                ("\nPurchased_Weather_Pack_REAL ") + (SettingsStore.purchasedWeatherPackReal ? " ⬤" : " ◯") +
                ("\nPurchased_Crypto_Pack_REAL ") + (SettingsStore.purchasedCryptoPackReal ? " ⬤" : " ◯") +
                ("\nPurchased_Mining_Pack_REAL ") + (SettingsStore.purchasedMiningPackReal ? " ⬤" : " ◯") +
                ("\nPurchased_FX_Pack_REAL ") + (SettingsStore.purchasedFxPackReal ? " ⬤" : " ◯") +
                ("\nPurchased_Stock_Pack_REAL ") + (SettingsStore.purchasedStockPackReal ? " ⬤" : " ◯") +
                ("\n----VALUE----") +
                ("\nWeather_Enabled ") + (SettingsStore.weatherEnabled ? " ⬤" : " ◯") +
                ("\nForecast_Enabled ") + (SettingsStore.forecastEnabled ? " ⬤" : " ◯") +
                ("\nWeather_Extra_Enabled ") + (SettingsStore.weatherExtraEnabled ? " ⬤" : " ◯") +
                ("\nCrypto_Enabled ") + (SettingsStore.cryptoEnabled ? " ⬤" : " ◯") +
                ("\nChart_Enabled ") + (SettingsStore.chartEnabled ? " ⬤" : " ◯") +
                ("\nMining_Enabled ") + (SettingsStore.miningEnabled ? " ⬤" : " ◯") +
                ("\nStock_Enabled ") + (SettingsStore.stockEnabled ? " ⬤" : " ◯") +
                ("\nFx_Enabled ") + (!SettingsStore.fxEnabled ? " ◯" : " ⬤") +
                (("\n=========================================================")));
    }

    /**
     * Loads the unlock keys from DnaManager and, if they include THEMES_PACK, grants the theme
     * pack; no other key is acted on here. The DNA marker is set alongside so the access log shows
     * this grant apart from purchasedThemePackReal.
     */
    private void applyDnaUnlocks() {
        DnaManager dnaMgr = new DnaManager(context);
        ArrayList<String> dnaUnlockedPacks = dnaMgr.loadUnlockKeys();
        Log.d(tag, "Packs Unlocked by DNA: " + dnaUnlockedPacks.toString());
        if (dnaUnlockedPacks.contains("THEMES_PACK")) {
            SettingsStore.purchasedThemePack = true;
            SettingsStore.purchasedThemePackDna = true;
        }
    }

    /**
     * Takes the purchases reported by the billing client and a caller label used only in the first
     * log title. Grants are only ever switched on from purchases here, never cleared except under
     * tempDisablePurchases, so flags set in an earlier call survive a later call whose list lacks
     * that SKU. An empty list grants nothing but still runs the cascade, re-blocking and
     * preference writes.
     */
    public void updatePurchases(List<Purchase> purchases, String place) {
        // Logged unconditionally; the numbered 00 to 3 lines trace these two blocks through the
        // method.
        Log.d("(IAB)", "00-Block_Widget_Forecast:" + SettingsStore.blockWidgetForecast + " Block_Weather_Extra:" + SettingsStore.blockWeatherExtra);
        if (SettingsStore.debugLogging) {
            Log.d("(IAB)", " ");
            Log.d("(IAB)", "------- UpdatePurchasedVariables (MyPurchaseManagement) -------");
            for (Purchase purchase : purchases)
                Log.d("(IAB)", "SKU:" + purchase.getSku() + " " + purchase.getOrderId() + " State:" + purchase.getPurchaseState());
        }
        logAccessState("Before Giving Access (" + place + ")");
        // With purchases temporarily disabled the list is not read at all, and the grant flags are
        // also cleared further down.
        if (!SettingsStore.tempDisablePurchases) {
            for (Purchase purchase : purchases) {
                // Purchase state 1 is PURCHASED in the billing library; pending purchases and ones
                // not yet acknowledged are passed over, so an unacknowledged buy grants nothing
                // until a later call sees it acknowledged.
                if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                    // The SKU is compared against each ID resource with independent ifs rather
                    // than else-if, so every matching ID sets its flag, and a repeated SKU just
                    // sets the same flag again.
                    if (purchase.getSku().equals(context.getString(R.string.ID_Full_Pack))) SettingsStore.purchasedFullPack = true;
                    if (purchase.getSku().equals(context.getString(R.string.ID_Extra_Donate))) SettingsStore.purchasedExtraDonate = true;
                    // Single packs set both the grant flag and a _Real twin; the grant can also
                    // come from DNA or the full pack later on, but the twin records only an actual
                    // purchase.
                    if (purchase.getSku().equals(context.getString(R.string.ID_Theme_Pack))) {
                        SettingsStore.purchasedThemePack = true;
                        SettingsStore.purchasedThemePackReal = true;
                    }
                    // OLD Packs
                    if (purchase.getSku().equals(context.getString(R.string.ID_Weather_Pack))) {
                        SettingsStore.purchasedWeatherPack = true;
                        SettingsStore.purchasedWeatherPackReal = true;
                    }
                    if (purchase.getSku().equals(context.getString(R.string.ID_Crypto_Pack))) {
                        SettingsStore.purchasedCryptoPack = true;
                        SettingsStore.purchasedCryptoPackReal = true;
                    }
                    if (purchase.getSku().equals(context.getString(R.string.ID_Fx_Pack))) {
                        SettingsStore.purchasedFxPack = true;
                        SettingsStore.purchasedFxPackReal = true;
                    }
                    if (purchase.getSku().equals(context.getString(R.string.ID_Stock_Pack))) {
                        SettingsStore.purchasedStockPack = true;
                        SettingsStore.purchasedStockPackReal = true;
                    }
                    if (purchase.getSku().equals(context.getString(R.string.ID_Mining_Pack))) {
                        SettingsStore.purchasedMiningPack = true;
                        SettingsStore.purchasedMiningPackReal = true;
                    }
                    // Subscriptions set only their subscribed flag here; premium access and
                    // unblocking come from the cascade below.
                    if (purchase.getSku().equals(context.getString(R.string.ID_Weather_Forecast_Sub))) SettingsStore.subscribedWeatherForecast = true;
                    if (purchase.getSku().equals(context.getString(R.string.ID_Feed_Stocks_Sub))) SettingsStore.subscribedFeedStocks = true;
                    if (purchase.getSku().equals(context.getString(R.string.ID_Feed_FX_Sub))) SettingsStore.subscribedFeedFx = true;
                    if (purchase.getSku().equals(context.getString(R.string.ID_Feed_Crypto_Sub))) SettingsStore.subscribedFeedCrypto = true;
                    if (purchase.getSku().equals(context.getString(R.string.ID_Feed_All))) SettingsStore.subscribedFeedAll = true;
                    // Test Purchases Codes
                    if (purchase.getSku().equals(context.getString(R.string.ID_Test_Purchased)))
                        Log.e("(IAB)", "ID_Test_Purchased is Purchased");
                    if (purchase.getSku().equals(context.getString(R.string.ID_Test_Canceled)))
                        Log.e("(IAB)", "ID_Test_Canceled is Purchased");
                    if (purchase.getSku().equals(context.getString(R.string.ID_Test_Unavailable)))
                        Log.e("(IAB)", "ID_Test_Unavailable is Purchased");
                }
            }
        }
        if (SettingsStore.debugLogging) Log.d("(IAB)", "---------------------------------------------------------------");
        // DNA unlocks are applied after real purchases but before the temporary-disable reset, so
        // that reset also cancels a DNA theme-pack grant while purchasedThemePackDna itself stays
        // true.
        if (!SettingsStore.dnaUnlocksDisabled) {
            applyDnaUnlocks();
        }
        // Clears every grant and subscription flag, whether set by this call or an earlier one;
        // the _Real and DNA twins and the premium-access flags are not touched here.
        if (SettingsStore.tempDisablePurchases) {
            SettingsStore.purchasedExtraDonate = false;
            SettingsStore.purchasedFullPack = false;
            SettingsStore.purchasedThemePack = false;
            SettingsStore.purchasedWeatherPack = false;
            SettingsStore.purchasedCryptoPack = false;
            SettingsStore.purchasedStockPack = false;
            SettingsStore.purchasedFxPack = false;
            SettingsStore.purchasedMiningPack = false;
            SettingsStore.subscribedFeedAll = false;
            SettingsStore.subscribedWeatherForecast = false;
            SettingsStore.subscribedFeedCrypto = false;
            SettingsStore.subscribedFeedStocks = false;
            SettingsStore.subscribedFeedFx = false;
        }
        //noinspection unused
        boolean dba = SettingsStore.devMode;
        // Bundle cascade: extra donate implies full pack, which implies theme pack, so these ifs
        // must stay in this order. Example: a lone Extra Donate purchase ends with all three true,
        // every widget and extra unblocked, and nothing re-blocked below.
        if (SettingsStore.purchasedExtraDonate) SettingsStore.purchasedFullPack = true;
        // Clears every widget and extra block except themes and backup, which are cleared through
        // the theme pack just below.
        if (SettingsStore.purchasedFullPack) {
            SettingsStore.purchasedThemePack = true;
            SettingsStore.blockWidgetWeather = false;
            SettingsStore.blockWeatherExtra = false;
            SettingsStore.blockWidgetForecast = false;
            SettingsStore.blockWidgetCrypto = false;
            SettingsStore.blockWidgetCryptoChart = false;
            SettingsStore.blockWidgetMining = false;
            SettingsStore.blockWidgetWallet = false;
            SettingsStore.blockWidgetStocks = false;
            SettingsStore.blockWidgetFx = false;
            SettingsStore.blockNotificationsExtra = false;
            SettingsStore.blockBatteryExtra = false;
            SettingsStore.blockAssistantExtra = false;
            SettingsStore.blockWorldTimeExtra = false;
        }
        if (SettingsStore.purchasedThemePack) {
            SettingsStore.blockThemesAndStyles = false;
            SettingsStore.blockBackupRestore = false;
        }
        // Feed-all expands into the four single subscriptions, so it must run before the next four
        // ifs read them.
        if (SettingsStore.subscribedFeedAll) {
            SettingsStore.subscribedWeatherForecast = true;
            SettingsStore.subscribedFeedCrypto = true;
            SettingsStore.subscribedFeedStocks = true;
            SettingsStore.subscribedFeedFx = true;
        }
        // Each subscription turns on its premium data access and clears the widget blocks for its
        // area; the premium flags are only set, never cleared, in this method.
        if (SettingsStore.subscribedWeatherForecast) {
            SettingsStore.includePremiumWeather = true;
            SettingsStore.includePremiumForecast = true;
            SettingsStore.blockWidgetWeather = false;
            SettingsStore.blockWeatherExtra = false;
            SettingsStore.blockWidgetForecast = false;
        }
        if (SettingsStore.subscribedFeedCrypto) {
            SettingsStore.includePremiumCrypto = true;
            SettingsStore.blockWidgetCrypto = false;
            SettingsStore.blockWidgetCryptoChart = false;
            SettingsStore.blockWidgetMining = false;
            SettingsStore.blockWidgetWallet = false;
        }
        if (SettingsStore.subscribedFeedStocks) {
            SettingsStore.includePremiumStock = true;
            SettingsStore.blockWidgetStocks = false;
        }
        if (SettingsStore.subscribedFeedFx) {
            SettingsStore.includePremiumFx = true;
            SettingsStore.blockWidgetFx = false;
        }

        // At this point grants have been applied but no blocks have been added back yet.
        logAccessState("After Giving Access");

        // Denial phase: blocks are set back to true for whatever the grants above did not cover.
        // Without the full pack the four extras are blocked regardless of any earlier value.
        if (!SettingsStore.purchasedFullPack) SettingsStore.blockNotificationsExtra = SettingsStore.blockBatteryExtra = SettingsStore.blockAssistantExtra = SettingsStore.blockWorldTimeExtra = true;
        // Together with the unblock above, blockThemesAndStyles and blockBackupRestore end up
        // exactly the inverse of purchasedThemePack.
        if (!SettingsStore.purchasedThemePack) {
            SettingsStore.blockThemesAndStyles = true;
            SettingsStore.blockBackupRestore = true;
        }
        Log.d("(IAB)", "0-Block_Widget_Forecast:" + SettingsStore.blockWidgetForecast + " Block_Weather_Extra:" + SettingsStore.blockWeatherExtra);
        // Holders of feed-all or the full pack skip all per-area re-blocking, since their blocks
        // were already cleared above.
        if (SettingsStore.subscribedFeedAll || SettingsStore.purchasedFullPack) { // Purchased Pack that Contain all or Purchased Sub for All
        } else {    // Not
            Log.d("(IAB)", "1-Block_Widget_Forecast:" + SettingsStore.blockWidgetForecast + " Block_Weather_Extra:" + SettingsStore.blockWeatherExtra);
            // Only the forecast and weather-extra blocks are set here; blockWidgetWeather is never
            // set true in this method and keeps whatever value it already held.
            if (!SettingsStore.subscribedWeatherForecast && !SettingsStore.purchasedWeatherPack) { // Not Subbed or Purchased Pack Weather
                SettingsStore.blockWidgetForecast = true;
                SettingsStore.blockWeatherExtra = true;
            }
            Log.d("(IAB)", "2-Block_Widget_Forecast:" + SettingsStore.blockWidgetForecast + " Block_Weather_Extra:" + SettingsStore.blockWeatherExtra);
            // Owning the crypto pack, the mining pack or the crypto subscription leaves all four
            // crypto-area blocks as they were; the packs are narrowed separately below.
            if (!SettingsStore.subscribedFeedCrypto && !SettingsStore.purchasedCryptoPack && !SettingsStore.purchasedMiningPack) {  //! sub crypto & crypto pack & mining pack...
                SettingsStore.blockWidgetCrypto = true;
                SettingsStore.blockWidgetCryptoChart = true;
                SettingsStore.blockWidgetMining = true;
                SettingsStore.blockWidgetWallet = true;
            }
            if (!SettingsStore.subscribedFeedStocks && !SettingsStore.purchasedStockPack) {
                SettingsStore.blockWidgetStocks = true;
            }
            if (!SettingsStore.subscribedFeedFx && !SettingsStore.purchasedFxPack) {
                SettingsStore.blockWidgetFx = true;
            }
        }
        // Purchased Single Packs
        Log.d("(IAB)", "3-Block_Widget_Forecast:" + SettingsStore.blockWidgetForecast + " Block_Weather_Extra:" + SettingsStore.blockWeatherExtra);
        // Single-pack unblocks run after the re-blocking so they win over it. Example: with only a
        // Crypto Pack, the crypto, chart and wallet blocks end false, blockWidgetMining keeps its
        // prior value because neither the mining pack nor the crypto subscription cleared it, and
        // the stock and Fx widgets are blocked.
        if (SettingsStore.purchasedWeatherPack) SettingsStore.blockWidgetWeather = SettingsStore.blockWidgetForecast = SettingsStore.blockWeatherExtra = false;
        if (SettingsStore.purchasedCryptoPack) SettingsStore.blockWidgetCrypto = SettingsStore.blockWidgetCryptoChart = SettingsStore.blockWidgetWallet = false;
        if (SettingsStore.purchasedMiningPack) SettingsStore.blockWidgetMining = false;
        if (SettingsStore.purchasedStockPack) SettingsStore.blockWidgetStocks = false;
        if (SettingsStore.purchasedFxPack) SettingsStore.blockWidgetFx = false;
        // The locks the screens read follow the state above
        SettingsStore.cryptoPackLocked = SettingsStore.cryptoPackUnlocked = SettingsStore.blockWidgetCrypto;
        SettingsStore.fxPackLocked = SettingsStore.blockWidgetFx;
        SettingsStore.stockPackLocked = SettingsStore.blockWidgetStocks;
        SettingsStore.fullPackUnlocked = SettingsStore.blockWorldTimeExtra;
        // These three flags copy blockThemesAndStyles, so they are true exactly when no theme
        // pack, full pack or extra donate grant is recorded.
        SettingsStore.themesPackLocked = SettingsStore.lockSavedThemes = SettingsStore.isFreeVersion = SettingsStore.blockThemesAndStyles;
        // isPremium follows the theme pack, which the full pack and extra donate also grant
        // through the cascade.
        SettingsStore.isPremium = SettingsStore.purchasedThemePack;
        // Turn Off Disabled Modules in Shared
        if (SettingsStore.blockWidgetWeather) {
            SettingsStore.weatherEnabled = false;
            prefs.edit().putBoolean("Weather_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetForecast) {
            SettingsStore.forecastEnabled = false;
            prefs.edit().putBoolean("Forecast_Enabled", false).apply();
        }
        if (SettingsStore.blockWeatherExtra) {
            SettingsStore.weatherExtraEnabled = false;
            prefs.edit().putBoolean("Weather_Extra_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetCrypto) {
            SettingsStore.cryptoEnabled = false;
            prefs.edit().putBoolean("Crypto_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetCryptoChart) {
            SettingsStore.chartEnabled = false;
            prefs.edit().putBoolean("Chart_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetMining) {
            SettingsStore.miningEnabled = false;
            prefs.edit().putBoolean("Mining_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetWallet) {
            SettingsStore.walletEnabled = false;
            prefs.edit().putBoolean("Wallet_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetStocks) {
            SettingsStore.stockEnabled = false;
            prefs.edit().putBoolean("Stock_Enabled", false).apply();
        }
        if (SettingsStore.blockWidgetFx) {
            SettingsStore.fxEnabled = false;
            prefs.edit().putBoolean("Fx_Enabled", false).apply();
        }
        // The notification extra governs two settings, and both are turned off together.
        if (SettingsStore.blockNotificationsExtra) {
            SettingsStore.notificationsRemoveOriginal = false;
            prefs.edit().putBoolean("Notifications_Remove_Original", false).apply();
            SettingsStore.notificationShowSticky = false;
            prefs.edit().putBoolean("Notification_Show_Sticky", false).apply();
        }
        if (SettingsStore.blockBatteryExtra) {
            SettingsStore.batteryExtraEnabled = false;
            prefs.edit().putBoolean("Battery_Extra_Enabled", false).apply();
        }
        //noinspection unused
        boolean dbas = SettingsStore.blockAssistantExtra;
        //noinspection unused
        boolean dbaw = SettingsStore.blockWorldTimeExtra;
        // WeatherAPI Problem Last Check
        if (!AppUtils.hasApiKey("OpenWeatherMap.com")) {
            // Reached only when AppUtils.hasApiKey reports no key for the weather service; premium
            // weather access then picks the premium source and id, otherwise the free pair. With a
            // key present the current source is left unchanged.
            if (SettingsStore.includePremiumWeather) {
                SettingsStore.weatherSource = SettingsStore.premiumWeatherSource;
                SettingsStore.weatherSourceId = SettingsStore.premiumWeatherSourceId;
            } else {
                SettingsStore.weatherSource = SettingsStore.freeWeatherSource;
                SettingsStore.weatherSourceId = SettingsStore.freeWeatherSourceId;
            }
        }
        // Final snapshot, taken after all blocks and preference writes.
        logAccessState("After Denying Access");
    }

    /**
     * Maps a billing response code to its constant name for logs; each code from -3 to 8 has a
     * name.
     */
    public String describeResponseCode(int responseCode) {
        switch (responseCode) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            // Any code outside -3 to 8 gives this label rather than throwing.
            default:
                return "UNKNOWN_CODE";
        }
    }

}
