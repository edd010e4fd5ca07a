/*
 * Shows a store screen where the user can buy one-time packs and feed subscriptions through Google
 * Play Billing, earn DNA credit by watching rewarded AdMob ads, and spend that DNA to unlock the
 * theme pack. onCreate binds the views, starts the first ad load and opens the billing connection.
 * Once connected, product details are queried for each type, prices are written onto the buttons,
 * and owned purchases are read back so configure_view can restyle each row. The purchase listener,
 * onResume and the acknowledgement callback all pass purchase lists to
 * PurchaseManager.updatePurchases. The DNA balance lives in DnaManager and is mirrored in
 * SettingsStore.cachedBalance, which drives the theme unlock check.
 */
package ir.sellario.cryptowake2.in_app_billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ir.sellario.cryptowake2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.font.CryptoUtils;
import app.font.FontLoader;

import app.settings.SettingsStore;

import app.wallet.DnaManager;
import app.wallet.PurchaseManager;

/**
 * Serves as its own View.OnClickListener only for earnedDnaText; every other button gets its own
 * method reference in onCreate. Billing and ad callbacks write to the view fields below, so those
 * views must be bound before either system is started.
 */
public class PurchaseListActivity extends Activity implements View.OnClickListener{
    /**
     * Built in startBillingConnection; every purchase query, acknowledgement and purchase flow
     * below goes through this client.
     */
    private BillingClient billingClient;
    private PurchaseManager purchaseHelper;
    /**
     * Filled by updateProductListing as product details arrive. Each field stays null until Play
     * returns its product id, and a null one makes launchPurchaseFlow log and return -1 instead of
     * opening a purchase sheet.
     */
    private SkuDetails fullPackDetails,themePackDetails,fxPackDetails,stockPackDetails,
            cryptoPackDetails,extraDonateDetails,weatherPackDetails,miningPackDetails,
            feedAllDetails,weatherForecastDetails,feedCryptoDetails,feedFxDetails,feedStocksDetails;
    /**
     * Row views bound in onCreate. configure_view and updateButtonPrices route the c1, c2 and cX
     * rows to one-time products and the s1 to s5 rows to subscriptions; s2 to s5 also carry the
     * older one-time packs, which are labelled Legacy.
     */
    private TextView c1PriceText,cxPriceText,linkText,c1SubText,c1OrderText,c2SubText,c2OrderText,cxSubText,cxOrderText,
            earnedDnaText,dnaStatText,s2SubText,s2OrderText,s3SubText,s3OrderText,s4SubText,s4OrderText,
            s5SubText,s5OrderText,s1SubText,s1OrderText;
    private Button c1Button,c2PriceButton, cxButton,s1Button,s2Button,s3Button,stockPackButton,
            s5Button,c2DnaButton,updateDnaButton, getDnaButton,infoButton;
    /**
     * Holds the views for earning DNA; the last step of configure_view decides whether it is
     * shown.
     */
    private RelativeLayout dnaFrame;
    /**
     * rewardAdLoaded is set when an ad finishes loading and cleared as soon as it is shown.
     * needsAdReload is set after a failed load, so the next tap on the DNA button starts a new
     * load instead of only waiting.
     */
    private boolean rewardAdLoaded=false, needsAdReload;
    /**
     * The same object as this, assigned first in onCreate so anonymous listeners can pass the
     * activity to billing, ad and dialog calls.
     */
    private Activity hostActivity;
    /**
     * pendingPack holds the pack chosen for a DNA unlock between the confirm dialog and the
     * permission result, with NULL as its empty marker. deviceLanguage is filled in onCreate and
     * read by the ad failure message.
     */
    private String pendingPack="NULL", dnaPrefix="You have ",dnaSuffix=" \uD83E\uDDEC", deviceLanguage="NULL";
    /**
     * Loaded from resources in onCreate: smallDnaIcon marks the DNA price on c2DnaButton, and
     * dnaIcon marks the balance label and the reward button.
     */
    private Drawable smallDnaIcon,dnaIcon;
    /**
     * Maps product id to a tick marker for each purchase configure_view has seen;
     * onProductsQueried also stores the latest billing error code under one fixed key.
     */
    private Map<String, String> purchaseStatus= new HashMap<>();
    private PurchasesUpdatedListener purchasesListener;
    /**
     * Created in onCreate and passed to every acknowledgePurchase call that handlePurchase makes.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Owns the DNA balance. addBalance returns the new total, which the reward listener copies
     * into SettingsStore.cachedBalance.
     */
    private DnaManager dnaManager;

    /**
     * The ad ready to show. It is null while a load runs, after a failed load and once an ad has
     * been shown; onAdLoaded is the only place that stores a non-null ad.
     */
    private RewardedAd rewardedAd;

    /**
     * Opens an email composer prefilled with the recipients, subject and body. ACTION_SENDTO with
     * mailto data offers only email apps. The resolveActivity check skips startActivity when no
     * app can handle the intent, which would otherwise throw ActivityNotFoundException.
     */
    public void sendEmail(String[] recipients, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    /**
     * Resets the DNA button to its loading state and starts an asynchronous rewarded ad load. The
     * result arrives later in the callback, so the value returned is whatever rewardedAd held when
     * this was called. The field itself is changed only by onAdLoaded or onAdFailedToLoad.
     * dnaStatText and getDnaButton must already be bound when this runs.
     */
    public RewardedAd createRewardedAd() {

        if(SettingsStore.debugLogging) Log.d("AdMob", "createAndLoadRewardedAd Called");
        dnaStatText.setText("Loading Ad .. ");
        getDnaButton.setText("Get DNA");
        getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null );

        String adUnitID;

        // test mode uses the public sample rewarded ad unit
        if(SettingsStore.useTestAds){
            adUnitID="ca-app-pub-3940256099942544/5224354917";
        }else{
            adUnitID =  "YOUR_REWARDED_AD_UNIT_ID";
        }
        // A default request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, adUnitID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if(SettingsStore.debugLogging) Log.d("AdMob", loadAdError.getMessage());
                // Set so that showRewardAd starts a fresh load on the next tap instead of waiting
                // for an ad that will not arrive.
                needsAdReload=true;
                rewardedAd = null;
                if(SettingsStore.debugLogging)
                    Log.d("AdMob", "onRewardedAdFailedToLoad  Error "+ loadAdError.getResponseInfo());
                // Uses the error code of the first adapter response, or 99 when there is no
                // response info or the adapter list is empty. For example, an empty adapter list
                // gives 99, and the message ends right after the code; only code 0 appends the
                // localized country hint below.
                int error_code=loadAdError.getResponseInfo()!=null && loadAdError.getResponseInfo().getAdapterResponses().size()>0? loadAdError.getResponseInfo().getAdapterResponses().get(0).getAdError().getCode():99 ;
                needsAdReload=true;
                String adFailedMsg="Failed Loading Ad. Error "+ error_code+"\n";

                switch (error_code){
                    case 0:
                        // Compares against the display name returned by getDeviceLanguage. Any
                        // language not listed here gets the English hint.
                        switch (deviceLanguage){
                            case "Farsi":
                            case "Persian":
                            case "\u0641\u0627\u0631\u0633\u06cc":
                                adFailedMsg+=" \u0627\u062d\u062a\u0645\u0627\u0644\u0627 \u062a\u0628\u0644\u06cc\u063a \u0628\u0631\u0627\u06cc \u06a9\u0634\u0648\u0631 \u0634\u0645\u0627\u0645\u0642\u062f\u0648\u0631\u0646\u06cc\u0633\u062a . \u0644\u0637\u0641\u0627\u0628\u0627 \u0631\u0648\u0634 \u062f\u06cc\u06af\u0631\u06cc \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f ";
                                break;
                            default:
                                adFailedMsg+="Probably, your country is not supported by Advertisement Servers! ";
                        }
                }
                dnaStatText.setText(adFailedMsg);

                // Retry signals that the next tap calls showRewardAd, which starts a reload
                // because needsAdReload is now set.
                getDnaButton.setText("Retry");
                getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null );
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Publishing the ad and setting rewardAdLoaded is what lets showRewardAd actually
                // show it. The button then advertises the reward amount.
                rewardedAd = ad;
                if(SettingsStore.debugLogging) Log.d("AdMob", "Ad was loaded.");
                rewardAdLoaded=true;
                dnaStatText.setText("Ready");
                try {
                    getDnaButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Yellow));
                    needsAdReload = false;
                    ad.getRewardItem();
                    // The reward item reported by the ad unit is read here only for the label.
                    int adReward = ad.getRewardItem().getAmount();

                    // Makes the same choice as onUserEarnedReward, so the amount on the label
                    // matches the amount credited. For example, with useAdRewardAmount off, the
                    // button shows defaultAdReward even if the ad reports a different amount.
                    if (SettingsStore.useAdRewardAmount)
                    {
                        getDnaButton.setText("Get " + adReward);
                        getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaIcon, null);
                    }

                    else {
                        getDnaButton.setText("Get " + SettingsStore.defaultAdReward);
                        getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaIcon, null);
                    }
                }
                catch (Exception e){
                    // Any failure while styling the button is printed and dropped. rewardAdLoaded
                    // was already set above, so the ad can still be shown.
                    e.printStackTrace();
                }
            }
        });
        return rewardedAd;
    }

    /**
     * Shows the loaded rewarded ad, or starts a reload and shows Wait.. when no ad is ready. The
     * first block attaches the full-screen callback only when an ad object exists and is flagged
     * as loaded. The second block shows the ad with a reward listener whenever rewardAdLoaded is
     * true.
     */
    private void showRewardAd(){
        if(SettingsStore.debugLogging) Log.d("AdMob", "showAdReward Called");
        if (rewardedAd != null && rewardAdLoaded )
        {

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {

                    if(SettingsStore.debugLogging) Log.d("AdMob", "Ad was dismissed.");

                    // A shown rewarded ad cannot be reused, so dismissal starts the next load at
                    // once. The balance views are refreshed to show any reward credited while the
                    // ad was open.
                    rewardedAd = createRewardedAd();
                    refreshDnaViews();


                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if(SettingsStore.debugLogging) Log.e("AdMob", "onRewardedAdFailedToShow "+ adError.getMessage()+" Err_Code:"+ adError.getCode());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                    if(SettingsStore.debugLogging) Log.d("AdMob", "onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if(SettingsStore.debugLogging) Log.d("AdMob", "Ad was shown.");
                    // Clearing both flags as soon as the ad appears stops a second tap from trying
                    // to show the same ad again.
                    rewardedAd = null;
                    rewardAdLoaded=false;

                }
            });


        }
        else
        {
            if(SettingsStore.debugLogging) Log.d("AdMob", "mRewardedAd is NULL! not initialized or loaded!");
            // A reload starts here only after a failed load. While a load is still running, the
            // user sees Wait.. and has to tap again once it finishes.
            if(needsAdReload){
                needsAdReload=false;
                rewardedAd=createRewardedAd();
            }
            getDnaButton.setText("Wait..");
            getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null );
        }
        if(rewardAdLoaded){
            OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    if(SettingsStore.debugLogging) Log.d("AdMob", "onUserEarnedReward " + rewardItem.getAmount()+ " " + rewardItem.getType() );
                    // Example: with useAdRewardAmount off and an ad that reports 10,
                    // defaultAdReward is credited instead of 10.
                    int adReward = SettingsStore.useAdRewardAmount? rewardItem.getAmount() : SettingsStore.defaultAdReward;

                    // Caching the returned total keeps cachedBalance in step for the unlock check
                    // in onDnaPurchaseClickPlaceholder and the button colour in refreshDnaViews.
                    SettingsStore.cachedBalance = dnaManager.addBalance(adReward);

                    refreshDnaViews();

                }
            };
            // show needs the activity. The credit is applied only through the listener, not by the
            // dismissal callback.
            rewardedAd.show(hostActivity, onUserEarnedRewardListener);
        }
        else {
            // Reached when the ad is not yet ready; this path repeats the reload rule used in the
            // first block.
            if(SettingsStore.debugLogging) Log.d("AdMob", "The rewarded ad wasn't loaded yet.");
            if(needsAdReload){
                needsAdReload=false;
                rewardedAd= createRewardedAd();
            }
            getDnaButton.setText("Wait..");
            getDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null );
        }
    }
    /**
     * Finishes the DNA unlock started in onSpendDnaYes. That method requests code 101 with the
     * read permission first and the write permission second, so grantResults index 0 is read and
     * index 1 is write.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101)
        {
            // Refusing either permission stops the unlock and leaves pendingPack unchanged.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(getApplicationContext(),  "Storage permission failed to access.", Toast.LENGTH_SHORT).show();
                showNoStorageDialog();
            }
            else
            {
            // Same steps as the granted branch of onSpendDnaYes: unlock the pack, pass an empty
            // purchase list to PurchaseManager, confirm, and refresh the balance.
            dnaManager.unlockPack(pendingPack);
            purchaseHelper.updatePurchases(new ArrayList<>(), "DNA"); // hands the new key on to the locks
            showUnlockedDialog();
            refreshDnaViews();
            }
        }
    }



    /**
     * Builds the billing client with purchasesListener, which must already be assigned, and then
     * connects. Product queries start only from the setup callback, and only when it reports code
     * 0, the library's OK code. A failed setup or a later disconnect is only logged; neither
     * callback calls startConnection again.
     */
    private void startBillingConnection()
    {
        // enablePendingPurchases lets pending purchases reach purchasesListener, where
        // handlePurchase reports them to the user.
        billingClient = BillingClient.newBuilder(hostActivity).setListener(purchasesListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == 0)
                {
                    if(SettingsStore.debugLogging) Log.d("(IAB)", "\u27a1 onBillingSetupFinished.BillingClient is ready. (PurchaseListActivity)");
                    // Both types are queried one after the other, and each reply arrives
                    // separately in onProductsQueried. The inapp and subs rows can therefore
                    // update in either order.
                    queryProductDetails("inapp");
                    queryProductDetails("subs");
                }
                else{
                    if(SettingsStore.debugLogging)Log.e("(IAB)", "(PurchaseListActivity) onBillingSetupFinished with error:" + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                if(SettingsStore.debugLogging)Log.d("(IAB)", "onBillingServiceDisconnected");
                if(SettingsStore.debugLogging) Log.d("(IAB)", "Restarting StartBillingConnection() .." );
            }
        });
    }
    /**
     * Stores each returned SkuDetails in the field whose product id, taken from the string
     * resources, matches it, then writes the prices for that type. Ids that match no field are
     * ignored. A null list shows a toast instead of prices.
     */
    private void updateProductListing(List<SkuDetails> skusList, String skuType)
    {
        List<String> skusToBeQueried = new ArrayList<>();

        switch (skuType)
        {
            case "inapp":
                skusToBeQueried.add(getString(R.string.ID_Full_Pack));
                skusToBeQueried.add(getString(R.string.ID_Extra_Donate));
                skusToBeQueried.add(getString(R.string.ID_Theme_Pack));
                skusToBeQueried.add(getString(R.string.ID_Weather_Pack));
                skusToBeQueried.add(getString(R.string.ID_Crypto_Pack));
                skusToBeQueried.add(getString(R.string.ID_Fx_Pack));
                skusToBeQueried.add(getString(R.string.ID_Stock_Pack));
                skusToBeQueried.add(getString(R.string.ID_Mining_Pack));
                break;
            case "subs":
                skusToBeQueried.add(getString(R.string.ID_Feed_All));
                skusToBeQueried.add(getString(R.string.ID_Weather_Forecast_Sub));
                skusToBeQueried.add(getString(R.string.ID_Feed_Crypto_Sub));
                skusToBeQueried.add(getString(R.string.ID_Feed_Stocks_Sub));
                skusToBeQueried.add(getString(R.string.ID_Feed_FX_Sub));
                break;
        }
        String symbol="";

        if(SettingsStore.debugLogging){
            // The marker only tells the two types apart in the log.
            symbol= skuType.equals("subs")? "\u2b50" : "\u25ef";
            Log.d("(IAB)"," ");
            Log.d("(IAB)","========= UpdateProductListing "+ skuType+" SKUS"+skusList.size()+ " (PurchaseListActivity) =========");

        }
        //Configure Item Names and their Prices
        if (skusList != null)
        {
            // Each id test is a separate if, so every entry is checked against every id of its
            // type. Only the block for skuType runs, so ids of the other type are never matched in
            // this call.
            for (SkuDetails skuDetails : skusList)
            {
                if(SettingsStore.debugLogging) {
                    Log.d("(IAB)", symbol+" SKU: " + skuDetails.getSku() + " ");
                }
                switch (skuType)
                {
                    case "inapp":
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Full_Pack))) {
                            fullPackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Extra_Donate))) {
                            extraDonateDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Theme_Pack))) {
                            themePackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Weather_Pack))) {
                            weatherPackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Crypto_Pack))) {
                            cryptoPackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Fx_Pack))) {
                            fxPackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Stock_Pack))) {
                            stockPackDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Mining_Pack))) {
                            miningPackDetails = skuDetails;
                        }
                        break;
                    case "subs":
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Feed_All))) {
                            feedAllDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Weather_Forecast_Sub))) {
                            weatherForecastDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Feed_Crypto_Sub))) {
                            feedCryptoDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Feed_FX_Sub))) {
                            feedFxDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Feed_Stocks_Sub))) {
                            feedStocksDetails = skuDetails;
                        }
                        if ((skuDetails.getSku()).equals(getString(R.string.ID_Feed_All))) {
                            feedAllDetails = skuDetails;
                        }
                        break;
                    default:
                        break;

                }

            }
            // Runs after the loop so the fields it tests have already been filled from this list.
            updateButtonPrices(skuType);
        }
        else{Toast.makeText(this, "Failed to load purchase info!\nClose App and try again..",Toast.LENGTH_LONG).show();
        }
        if(SettingsStore.debugLogging)Log.d("(IAB)", "===================================================================");
    }
    /**
     * Sets row texts and visibility from a purchase list of one type. A purchase is matched by
     * product id only inside the block for skuType, which is why onPurchasesUpdated calls this
     * once per type with the same list. A null list returns at once. With skipPurchaseViews set,
     * the loop is skipped and only the DNA button and frame are updated.
     */
    private void configure_view(List<Purchase> purchases, String skuType)
    {
        boolean hideDnaViews=false;
        int visibilityFlag=0;
        if (purchases == null){
            return;
        }
        boolean DnaPackSeen=false;
        if(!SettingsStore.skipPurchaseViews)
        {
            String orderText="";
            if(SettingsStore.debugLogging) {
                Log.d("(IAB)", " ");
                Log.d("(IAB)", "============ Configure_View (PurchaseListActivity===========");
            }


            // Each purchase's state sets three values that its matching row then uses. A purchased
            // state gives an Order ID line that is shown and hides the DNA views. A pending state
            // gives a Pending! line that is shown. An unspecified state hides the order line.
            for (Purchase purchase : purchases)
            {
                if(SettingsStore.debugLogging)
                    Log.d("(IAB)", "Purchase Info: " +purchase.getSku() +" " +
                            "State:"+purchase.getPurchaseState()+
                            " Ack:"+purchase.isAcknowledged());
                // Every listed purchase is marked here, whatever its state or type.
                purchaseStatus.put(purchase.getSku(), "\u2713");
                // 1 = purchased, 2 = pending, 0 = unspecified
                if (purchase.getPurchaseState() == 1)
                {
                    orderText="Order ID: "+purchase.getOrderId();
                    visibilityFlag = View.VISIBLE;
                    hideDnaViews=true;
                }
                else
                {
                    visibilityFlag = View.GONE;
                    hideDnaViews=false;
                }
                // Checked after the purchased/else pair, so a pending state overrides the GONE set
                // in that else branch.
                if (purchase.getPurchaseState() == 2)
                {
                    orderText="Pending! "+purchase.getOrderId();
                    visibilityFlag = View.VISIBLE;
                    hideDnaViews=false;
                }
                if (purchase.getPurchaseState() == 0)
                {
                    visibilityFlag = View.GONE;
                    hideDnaViews=false;
                }

                switch (skuType)
                {
                    case "inapp":
                        // Owning the full pack also shows the theme row as unlocked. The dnaFrame
                        // visibility set here is replaced by the check at the end of the method.
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Full_Pack)))
                        {
                            DnaPackSeen=true;
                            c1OrderText.setText(orderText);
                            c1OrderText.setVisibility(visibilityFlag);
                            c1Button.setText("Purchased");
                            c2PriceButton.setText("Unlocked");
                            dnaFrame.setVisibility(hideDnaViews?View.GONE:View.VISIBLE);
                        }
                        // The donation row only changes its label, since there is nothing to
                        // unlock.
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Extra_Donate)))
                        {
                            cxOrderText.setText(orderText);
                            cxOrderText.setVisibility(visibilityFlag);
                            cxButton.setText("THANKS!");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Theme_Pack)))
                        {
                            c2OrderText.setText(orderText);
                            c2OrderText.setVisibility(visibilityFlag);
                            c2PriceButton.setText("Purchased");
                            c2DnaButton.setVisibility(hideDnaViews?View.GONE:View.VISIBLE);
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Weather_Pack)))
                        {
                            // One-time packs that now have subscription rows are labelled Legacy.
                            // A later subscription match in the subs pass can relabel the same
                            // button.
                            s2OrderText.setText((orderText));
                            s2OrderText.setVisibility(visibilityFlag);
                            s2Button.setText("Legacy");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Crypto_Pack)))
                        {
                            s3OrderText.setText(orderText);
                            s3OrderText.setVisibility(visibilityFlag);
                            s3Button.setText("Legacy");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Fx_Pack)))
                        {
                            s5OrderText.setText(orderText);
                            s5OrderText.setVisibility(visibilityFlag);
                            s5Button.setText("Legacy");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Stock_Pack)))
                        {
                            s4OrderText.setText(orderText);
                            s4OrderText.setVisibility(visibilityFlag);
                            stockPackButton.setText("Legacy");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Mining_Pack)))
                        {
                            // its own row (s6), shown once owned, not the Crypto row
                            TextView s6OrderText = findViewById(R.id.s6_order);
                            s6OrderText.setText(orderText);
                            s6OrderText.setVisibility(visibilityFlag);
                            ((Button) findViewById(R.id.s6_button)).setText("Legacy");
                            // Setting this frame visible is the only change to the mining row's
                            // visibility made in this class.
                            findViewById(R.id.s6_frame).setVisibility(View.VISIBLE);
                        }
                        break;
                    case "subs":
                        // Feed All marks every single-feed row as Unlocked. A later purchase in
                        // the same list for one feed then replaces that row's label with
                        // Subscribed, so list order decides the final text.
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Feed_All)))
                        {
                            s1OrderText.setText(orderText);
                            s1OrderText.setVisibility(visibilityFlag);
                            s1Button.setText("Subscribed");
                            s2Button.setText("Unlocked");
                            s3Button.setText("Unlocked");
                            stockPackButton.setText("Unlocked");
                            s5Button.setText("Unlocked");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Weather_Forecast_Sub)))
                        {
                            s2OrderText.setText(orderText);
                            s2OrderText.setVisibility(visibilityFlag);
                            s2Button.setText("Subscribed");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Feed_Crypto_Sub)))
                        {
                            s3OrderText.setText(orderText);
                            s3OrderText.setVisibility(visibilityFlag);
                            s3Button.setText("Subscribed");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Feed_Stocks_Sub)))
                        {
                            s4OrderText.setText(orderText);
                            s4OrderText.setVisibility(visibilityFlag);
                            stockPackButton.setText("Subscribed");
                        }
                        if (purchase.getSku().equals(hostActivity.getString(R.string.ID_Feed_FX_Sub)))
                        {
                            s5OrderText.setText(orderText);
                            s5OrderText.setVisibility(visibilityFlag);
                            s5Button.setText("Subscribed");
                        }
                        break;
                    default:
                        break;

                }
            }
            if(SettingsStore.debugLogging) Log.d("(IAB)", "==========================================================");
        }

        // Runs even when skipPurchaseViews is set, so a theme pack unlocked with DNA always
        // disables the DNA price button. 0xFFFFFF00 is opaque yellow in ARGB.
        if(SettingsStore.purchasedThemePackDna){
            c2DnaButton.setText("Unlocked");
            c2DnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null );
            c2DnaButton.setPadding(0,0,0,0);
            c2DnaButton.setEnabled(false);
            c2DnaButton.setBackground(null);
            c2DnaButton.setTextColor(0xFFFFFF00);
        }

        // This is the last word on dnaFrame. Example: with the full pack in this list and
        // showDnaEvenPurchased false, both the frame and the DNA button are hidden; hideDnaPrices
        // true hides them even without the pack; showDnaEvenPurchased true always shows the frame.
        // DnaPackSeen is set only by the loop, so with skipPurchaseViews only hideDnaPrices can
        // hide them.
        if((DnaPackSeen || SettingsStore.hideDnaPrices )&& !SettingsStore.showDnaEvenPurchased)
        {
            c2DnaButton.setVisibility(View.GONE);
            dnaFrame.setVisibility(View.GONE);

        }
        else
        {
            dnaFrame.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Writes the balance from DnaManager into the label, then turns the DNA price button grey
     * unless SettingsStore.cachedBalance reaches PACK_THEMES. If PACK_THEMES were 50, a cached 49
     * would stay grey and 50 would turn white. The label and the colour read different sources, so
     * they agree only when cachedBalance was updated along with the last balance change.
     */
    private void refreshDnaViews(){
        earnedDnaText.setText(dnaPrefix+dnaManager.getBalance()+"  ");

        earnedDnaText.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaIcon, null);

        c2DnaButton.setTextColor(Color.GRAY);
        if(SettingsStore.cachedBalance>=SettingsStore.PACK_THEMES){
            c2DnaButton.setTextColor(Color.WHITE);
        }
    }
    /**
     * Reads the cached owned purchases of one type synchronously through the library's
     * queryPurchases. The list is used only when the client is ready; otherwise null is returned,
     * and every caller must handle that. Caller is used only in the debug log.
     */
    private List<Purchase> queryPurchases(String skuType, String Caller)
    {

        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);

        List<Purchase> purchasesList = null;

        if (billingClient.isReady())
        {
            purchasesList = result.getPurchasesList();
            if(SettingsStore.debugLogging){
                String symbol;
                if(skuType.equals("subs")){
                    symbol="\u2605";
                }
                else {
                    symbol="\u2b24";
                }
                Log.d("(IAB)", " ");
                Log.d("(IAB)", "-------------- Get_Purchased_or_Subscribed_List (PurchaseListActivity) -------------");
                Log.d("(IAB)", "Caller: " +Caller+" SKU Type:" +skuType+" ResponseCode: " + purchaseHelper.describeResponseCode(result.getResponseCode())+ " DebugMessage: " + result.getBillingResult().getDebugMessage());
                for (Purchase purchase : purchasesList)
                {
                    Log.d("(IAB)", symbol+" Purchased: " + purchase.getSku());
                }
                Log.d("(IAB)", "-----------------------------------------------------------------------------------\n");
            }
        }
        return purchasesList;
    }
    /**
     * Opens the Play purchase sheet for the given product and returns the launch response code, or
     * -1 when its details were never loaded. The outcome of the purchase itself arrives later in
     * purchasesListener, not in this return value.
     */
    private int launchPurchaseFlow(SkuDetails skuDetails)
    {
        int responseCode = -1;

        if (skuDetails == null)
        {
            Log.e("(IAB)", "Purchase_Item(SKU) , SKU is null!");
            return responseCode;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = billingClient.launchBillingFlow(hostActivity, billingFlowParams);
        responseCode = result.getResponseCode();
        if(SettingsStore.debugLogging){
            Log.d("(IAB)", "$$$ Purchasing Item:"+skuDetails.getSku()+" $$$");
            Log.d("(IAB)", "Requesting for purchase page :" + purchaseHelper.describeResponseCode(responseCode) );
        }
        return responseCode;
    }
    /**
     * Requests details for the fixed list of product ids of one type; an unknown type sends an
     * empty list. The reply is passed to onProductsQueried together with the captured skuType, so
     * the handler knows which fields to fill.
     */
    private void queryProductDetails(String skuType)
    {
        final List<String> skuList = new ArrayList<>();
        Log.d("(IAB)", "==> Query_Purchases: "+ skuType );
        switch (skuType)
        {
            case "inapp":
                skuList.add(getString(R.string.ID_Full_Pack));
                skuList.add(getString(R.string.ID_Extra_Donate));
                skuList.add(getString(R.string.ID_Theme_Pack));
                skuList.add(getString(R.string.ID_Crypto_Pack));
                skuList.add(getString(R.string.ID_Fx_Pack));
                skuList.add(getString(R.string.ID_Weather_Pack));
                skuList.add(getString(R.string.ID_Mining_Pack));
                skuList.add(getString(R.string.ID_Stock_Pack));
                break;

            case "subs":
                skuList.add(getString(R.string.ID_Feed_All));
                skuList.add(getString(R.string.ID_Weather_Forecast_Sub));
                skuList.add(getString(R.string.ID_Feed_Crypto_Sub));
                skuList.add(getString(R.string.ID_Feed_Stocks_Sub));
                skuList.add(getString(R.string.ID_Feed_FX_Sub));
                break;

            default:
                break;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(skuType);

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) ->
                onProductsQueried(skuType, billingResult,  skuDetailsList));
    }
    /**
     * On a successful reply, updates the prices and then reads the owned purchases of the same
     * type to restyle the rows. This fills the rows once the connection is ready, independent of
     * whether onResume already found purchases.
     */
    private void onProductsQueried(String skuType, BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        if (billingResult != null && billingResult.getResponseCode() == 0 && skuDetailsList != null)
        {
            if (SettingsStore.debugLogging ) {
                Log.d("(IAB)", " ");
                Log.d("(IAB)", "===== Query_Products_And_Purchases (PurchaseListActivity) =====");
                Log.d("(IAB)", "SKU Type: " + skuType + "   Query Result : " + purchaseHelper.describeResponseCode(billingResult.getResponseCode()));
                Log.d("(IAB)", "SKU List size: " + skuDetailsList.size());
                String symbol = skuType.equals("subs") ? "\u2b50" : "\u25ef";
                for (SkuDetails skuDetail : skuDetailsList) {
                    Log.d("(IAB)", symbol+" SKU: " + skuDetail.getSku());
                }
                Log.d("(IAB)", "================================================================");
            }
            updateProductListing(skuDetailsList, skuType);
            if (billingClient.isReady())
            {
                if(SettingsStore.debugLogging ) { Log.d("(IAB)", "\u27a1 billingClient is ready. (PurchaseListActivity)"); }
                List<Purchase> purchasesList = queryPurchases(skuType,"Query_Purchases");
                configure_view(purchasesList, skuType);
            }
            else
            { if(SettingsStore.debugLogging )   Log.e("(IAB)", "billingClient is NOT ready. ((PurchaseListActivity)"); }
        }
        else {
            // Every failure is written under the same key, so only the latest error code is kept.
            purchaseStatus.put("Billing Response Error.Code:", String.valueOf(billingResult.getResponseCode()));
        }

    }
    /**
     * Writes store prices onto the buttons for one type. Each block is guarded by a single field,
     * and the other fields it reads are expected to have been filled by the same listing.
     */
    private void updateButtonPrices(String skuType)
    {

        switch (skuType)
        {
            case "inapp":
                if (!(fullPackDetails == null))
                {
                    c1Button.setText(fullPackDetails.getPrice());
                    cxButton.setText(extraDonateDetails.getPrice());
                    c2PriceButton.setText(themePackDetails.getPrice());
                }
                break;

            // The s rows show subscription prices. The one-time weather, crypto, FX, stock and
            // mining details are stored but not priced here.
            case "subs":
                if (!(feedAllDetails == null))
                {
                    s1Button.setText(feedAllDetails.getPrice());
                    s2Button.setText(weatherForecastDetails.getPrice());
                    s3Button.setText(feedCryptoDetails.getPrice());
                    s5Button.setText(feedFxDetails.getPrice());
                    stockPackButton.setText(feedStocksDetails.getPrice());
                }
                break;
            default:
                break;
        }
    }
    /**
     * Re-reads the owned purchases of both types each time the screen comes back. It acknowledges
     * any that need it, passes each non-empty list to PurchaseManager and restyles the rows. If
     * the client is not connected yet, both lists are null and only the DNA views are refreshed;
     * the setup callback fills the rows later.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(SettingsStore.debugLogging) Log.d("(IAB)", "\u27a1 billingClient is ready.");
        List<Purchase> purchaseList1 = queryPurchases("inapp", "onResume");
        List<Purchase> purchaseList2 = queryPurchases("subs","onResume");

        if(purchaseList1!=null && purchaseList1.size()>0){
            // Each purchase goes through handlePurchase first, so unacknowledged ones are sent for
            // acknowledgement before the update below.
            for( Purchase purchaseRemove: purchaseList1){
                handlePurchase(purchaseRemove);
            }

            purchaseHelper.updatePurchases(purchaseList1,"onResume1");

            configure_view(purchaseList1, "inapp");
        }
        if(purchaseList2!=null&& purchaseList2.size()>0){
            for( Purchase purchaseRemove: purchaseList2){
                handlePurchase(purchaseRemove);
            }
            purchaseHelper.updatePurchases(purchaseList2,"onResume2");
            configure_view(purchaseList2, "subs");
        }

        refreshDnaViews();

    }
    /**
     * Acknowledges a purchased item that has not been acknowledged yet, with the reply handled by
     * acknowledgeListener, and tells the user about a pending one. Acknowledged and unspecified
     * purchases need no action. The order id falls back to Unknown for the dialog text.
     */
    private void handlePurchase(Purchase purchase) {
        String developerCallBack =(purchase.getOrderId()!= null) ?purchase.getOrderId(): "Unknown";
        if (purchase.getPurchaseState() == 1) {
            // acknowledge purchased items that were not acknowledged yet
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        } else if (purchase.getPurchaseState() == 2) {
            Toast.makeText(hostActivity, "Item purchased, but it's in pending state.", Toast.LENGTH_LONG).show();
            showMessageDialog("Billing Summary", "Item purchased, but it's in pending state.\nOrder ID:" + developerCallBack + "\nPlease follow instructions that are given to you.");
        }


    }

/**
 * Order matters here. purchasesListener, acknowledgeListener and purchaseHelper must exist before
 * startBillingConnection. The views that createRewardedAd and the billing callbacks touch must be
 * bound before either call.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hostActivity = PurchaseListActivity.this;
    dnaManager=new DnaManager(this);
    purchasesListener =  new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if(SettingsStore.debugLogging) Log.d("(IAB)","PurchasesUpdatedListener -> onPurchasesUpdated()");

            int responseCode = billingResult.getResponseCode();

            // An OK code with a non-null list carries the changed purchases. The same list goes to
            // both configure_view passes because it can hold either kind.
            if (responseCode == 0 && purchases != null) {

            if(SettingsStore.debugLogging) {
                    Log.d("(IAB)",  "----- onPurchasesUpdated (PurchaseListActivity) -----");
                    for (Purchase purchase : purchases) {
                        Log.d("(IAB)",  "SKU:" + purchase.getSku() + " " + purchase.getOrderId() + " State:" + purchase.getPurchaseState());
                    }
                    Log.d("(IAB)",  "-------------------------------------------------\n");
                }
                configure_view(purchases, "inapp");
                configure_view(purchases, "subs");
                purchaseHelper.updatePurchases(purchases,"PurchasesUpdatedListener");

                // Acknowledgement runs here, after the first updatePurchases call for this list.
                for(Purchase p: purchases){
                    handlePurchase(p);
                }
            }

                 // 1 = canceled by the user
                 else if(responseCode != 1){

                 // Every code other than OK and user cancel is shown to the user as a number.
                 showMessageDialog("Billing Summary", "Purchase failed!\nError Code: " + responseCode);

            }
        }
    };

     acknowledgeListener= new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult ackResult) {
            Log.d("(IAB)","Purchase Acknowledge Result:"+ purchaseHelper.describeResponseCode(ackResult.getResponseCode()));
            // the grant counts acknowledged purchases only, so it runs again once one is
            if (ackResult.getResponseCode() == 0) {
                // Both types are re-read because the acknowledged purchase can be of either type.
                purchaseHelper.updatePurchases(queryPurchases("inapp", "onAcknowledged"), "onAcknowledged");
                purchaseHelper.updatePurchases(queryPurchases("subs", "onAcknowledged"), "onAcknowledged");
            }

        }
    };
    purchaseHelper = new PurchaseManager(hostActivity);
    // getActionBar returns null when the theme has no action bar. Catching the exception lets the
    // screen open either way.
    try{
        getActionBar().hide();}
    catch (NullPointerException ne){
        ne.printStackTrace();
    }
    setContentView(R.layout.purchaselist_activity);


     // SELECTED names the pack whose row is highlighted below. A missing extra becomes empty, so
     // the switch falls through to default.
     String pendingBroadcast = getIntent().getStringExtra("SELECTED");

    if(pendingBroadcast==null) pendingBroadcast ="";

    // Read before the first ad load so a failed load can pick the right hint.
    deviceLanguage=getDeviceLanguage();
    Log.d("AdMob", "Device Language:"+deviceLanguage);

    FontLoader fontLoader = new FontLoader();
    Typeface headerFaceFont,smallFont;
    // Thick and thin typefaces are loaded once and applied to the titles, prices and subtitles
    // below.
    headerFaceFont = fontLoader.loadTypeface(this, this.getString(R.string.Font_Main_Thick));
    smallFont = fontLoader.loadTypeface(this, this.getString(R.string.Font_Main_Thin));


    TextView textBuyItem= findViewById(R.id.txt_please_buy);
    dnaFrame=findViewById(R.id.dna_frame);

    RelativeLayout frameC1 = findViewById(R.id.c1_frame);
    RelativeLayout frameC2 = findViewById(R.id.c2_frame);
    RelativeLayout frameCX = findViewById(R.id.cX_frame);

    RelativeLayout frameS1 = findViewById(R.id.s1_frame);
    RelativeLayout frameS2 = findViewById(R.id.s2_frame);
    RelativeLayout frameS3 = findViewById(R.id.s3_frame);
    RelativeLayout frameS4 = findViewById(R.id.s4_frame);
    RelativeLayout frameS5 = findViewById(R.id.s5_frame);
    Button button_c1 = findViewById(R.id.c1_button);
    c1Button=button_c1;

    Button button_c2 = findViewById(R.id.c2_price_button);
    c2PriceButton=button_c2;

    Button button_cx = findViewById(R.id.cX_button);
    cxButton=button_cx;

    Button button_s1 = findViewById(R.id.s1_button);
    s1Button=button_s1;

    Button button_s2 = findViewById(R.id.s2_button);
    s2Button=button_s2;

    Button button_s3 = findViewById(R.id.s3_button);
    s3Button=button_s3;

    Button button_s4 = findViewById(R.id.s4_button);
    stockPackButton=button_s4;

    Button button_s5 = findViewById(R.id.s5_button);
    s5Button=button_s5;

    Button button_info = findViewById(R.id.info_btn);

    infoButton=button_info;
    if(SettingsStore.showInfoButton) infoButton.setVisibility(View.VISIBLE);

    Button button_c2_dna = findViewById(R.id.c2_dna_button);
    c2DnaButton=button_c2_dna;


    Button button_update_dna = findViewById(R.id.update_dna_button);
    updateDnaButton=button_update_dna;

    Button button_get_dna = findViewById(R.id.button_get_dna);
    getDnaButton=button_get_dna;

    TextView textC1_Price= findViewById(R.id.c1_price);
    c1PriceText=textC1_Price;

    TextView textCX_Price= findViewById(R.id.cX_price);
    cxPriceText=textCX_Price;

    TextView textLink= findViewById(R.id.txt_link);
    linkText=textLink;
    // LinkMovementMethod makes links inside this text clickable.
    linkText.setMovementMethod(LinkMovementMethod.getInstance());

    c1PriceText.setTypeface(headerFaceFont);
    cxPriceText.setTypeface(headerFaceFont);

    TextView txtC1Name= findViewById(R.id.c1_title);
    TextView txtC2Name= findViewById(R.id.c2_title);
    TextView txtCxName= findViewById(R.id.cX_title);

    TextView txtS1Name= findViewById(R.id.s1_title);
    TextView txtS2Name= findViewById(R.id.s2_title);
    TextView txtS3Name= findViewById(R.id.s3_title);
    TextView txtS4Name= findViewById(R.id.s4_title);
    TextView txtS5Name= findViewById(R.id.s5_title);

    txtC1Name.setTypeface(headerFaceFont);
    txtC2Name.setTypeface(headerFaceFont);
    txtCxName.setTypeface(headerFaceFont);
    txtS1Name.setTypeface(headerFaceFont);
    txtS2Name.setTypeface(headerFaceFont);
    txtS3Name.setTypeface(headerFaceFont);
    txtS4Name.setTypeface(headerFaceFont);
    txtS5Name.setTypeface(headerFaceFont);

    //Set SubTitle Font
    TextView text_C1_Sub= findViewById(R.id.c1_sub);
    c1SubText=text_C1_Sub;
    TextView text_C2_Sub= findViewById(R.id.c2_sub);
    c2SubText=text_C2_Sub;
    TextView text_CX_Sub= findViewById(R.id.cX_sub);
    cxSubText=text_CX_Sub;
    TextView text_S1_Sub= findViewById(R.id.s1_sub);
    s1SubText=text_S1_Sub;
    TextView text_S2_Sub= findViewById(R.id.s2_sub);
    s2SubText=text_S2_Sub;
    TextView text_S3_Sub= findViewById(R.id.s3_sub);
    s3SubText=text_S3_Sub;
    TextView text_S4_Sub= findViewById(R.id.s4_sub);
    s4SubText=text_S4_Sub;
    TextView text_S5_Sub= findViewById(R.id.s5_sub);
    s5SubText=text_S5_Sub;

    TextView text_C1_Order= findViewById(R.id.c1_order);
    c1OrderText=text_C1_Order;
    TextView text_C2_Order= findViewById(R.id.c2_order);
    c2OrderText=text_C2_Order;
    TextView text_CX_Order= findViewById(R.id.cX_order);
    cxOrderText=text_CX_Order;
    TextView text_S1_Order= findViewById(R.id.s1_order);
    s1OrderText=text_S1_Order;
    TextView text_S2_Order= findViewById(R.id.s2_order);
    s2OrderText=text_S2_Order;
    TextView text_S3_Order= findViewById(R.id.s3_order);
    s3OrderText=text_S3_Order;
    TextView text_S4_Order= findViewById(R.id.s4_order);
    s4OrderText=text_S4_Order;
    TextView text_S5_Order= findViewById(R.id.s5_order);
    s5OrderText=text_S5_Order;
    TextView text_Dna= findViewById(R.id.earned_dna);
    earnedDnaText=text_Dna;
    TextView text_DnaStat= findViewById(R.id.dna_stat);
    dnaStatText=text_DnaStat;
    c1SubText.setTypeface(smallFont);
    c2SubText.setTypeface(smallFont);
    cxSubText.setTypeface(smallFont);
    s1SubText.setTypeface(smallFont);
    s2SubText.setTypeface(smallFont);
    s3SubText.setTypeface(smallFont);
    s4SubText.setTypeface(smallFont);
    s5SubText.setTypeface(smallFont);

    // Routes taps on the balance label to this activity's onClick.
    earnedDnaText.setOnClickListener(this);


    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
        }
    });


    // Needs getDnaButton and dnaStatText, which are bound above.
    rewardedAd = createRewardedAd();


    // Started after the views and helpers are ready, so billing callbacks that fire later can use
    // them.
    startBillingConnection();


//////Listeners/////

    infoButton.setOnClickListener(view -> onDebugClick(view));
    updateDnaButton.setOnClickListener(this::onUpdateDnaClick);
    getDnaButton.setOnClickListener(view -> onRewardButtonClickPlaceholder(view));
    c1Button.setOnClickListener(this::onFullPackClick);
    cxButton.setOnClickListener(this::onExtraDonateClick);
    c2PriceButton.setOnClickListener(this::onThemeButtonClick);
    s1Button.setOnClickListener(this::onFeedAllClick);
    s2Button.setOnClickListener(this::onWeatherForecastClick);
    s3Button.setOnClickListener(this::onFeedCryptoClick);
    stockPackButton.setOnClickListener(this::onFeedStocksClick);
    s5Button.setOnClickListener(this::onFeedFxClick);
    c2DnaButton.setOnClickListener(this::onDnaPurchaseClickPlaceholder);

    // The icons are kept in fields for later ad and balance updates.
    smallDnaIcon=getResources().getDrawable(R.drawable.small_dna_res2);
    dnaIcon=getResources().getDrawable(R.drawable.small_dna_res3);
    c2DnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, smallDnaIcon, null );

    // The theme row's DNA button shows the DNA cost as a number, with smallDnaIcon beside it.
    c2DnaButton.setText(""+ SettingsStore.PACK_THEMES);


    // Focuses, highlights and flashes the row for the pack named in SELECTED. FULL_PACK and
    // FEEDS_PACK flash without the highlight border. GET_DNA flashes only the reward button and
    // leaves the hint hidden.
    switch (pendingBroadcast)
    {
        case "CRYPTO_PACK":
            frameS3.getParent().requestChildFocus(frameS3, frameS3);
            textBuyItem.setVisibility(View.VISIBLE);
            frameS3.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameS3);
            break;
        case "FULL_PACK":
            frameC1.getParent().requestChildFocus(frameC1, frameC1);
            textBuyItem.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameC1);
            break;
        case "EXTRA_DONATE":
            frameCX.getParent().requestChildFocus(frameCX, frameCX);
            textBuyItem.setVisibility(View.VISIBLE);
            frameCX.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameCX);
            break;
        case "WEATHER_PACK":
            frameS2.getParent().requestChildFocus(frameS2, frameS2);
            textBuyItem.setVisibility(View.VISIBLE);
            frameS2.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameS2);
            break;
        case "STOCK_PACK":
            frameS4.getParent().requestChildFocus(frameS4, frameS4);
            textBuyItem.setVisibility(View.VISIBLE);
            frameS4.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameS4);
            break;
        case "FX_PACK":
            frameS5.getParent().requestChildFocus(frameS5, frameS5);
            textBuyItem.setVisibility(View.VISIBLE);
            frameS5.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameS5);
            break;
        case "FEEDS_PACK":
            frameS1.getParent().requestChildFocus(frameS1, frameS1);
            textBuyItem.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameS1);
            break;
        case "THEMES_PACK":
            frameC2.getParent().requestChildFocus(frameC2, frameC2);

            textBuyItem.setVisibility(View.VISIBLE);
            frameC2.setBackground(getResources().getDrawable(R.drawable.border1_highlight));
            YoYo.with(Techniques.Flash)
                    .delay(1000)
                    .duration(700)
                    .playOn(frameC2);
            break;
            case "GET_DNA":
                YoYo.with(Techniques.Flash)
                        .delay(1000)
                        .duration(700)
                        .playOn(getDnaButton);
                break;
            default:
                textBuyItem.setVisibility(View.GONE);
                break;

    }
    // the hint text stays hidden unless a pack case above showed it
    if(textBuyItem.getVisibility()!=View.VISIBLE) textBuyItem.setVisibility(View.GONE);
}

    /**
     * The info button that triggers this is visible only when showInfoButton is set.
     */
    private void onDebugClick(View view) {

        showDebugDialog();

    }

    /**
     * Each product click follows the same rule: show the already-purchased dialog when its
     * SettingsStore flag is set, otherwise launch the purchase flow with that product's details.
     * Before the details arrive, the launch only logs and returns.
     */
    private void onFullPackClick(View view){
        if(SettingsStore.purchasedFullPack){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(fullPackDetails);
        }

    }
    private void onExtraDonateClick(View view){
        if(SettingsStore.purchasedExtraDonate){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(extraDonateDetails);
        }

    }
    private void onThemeButtonClick(View view){
        if(SettingsStore.purchasedThemePack){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(themePackDetails);
        }

    }
    private void onFeedAllClick(View view){
        if(SettingsStore.subscribedFeedAll){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(feedAllDetails);
        }

    }
    private void onWeatherForecastClick(View view){
        if(SettingsStore.subscribedWeatherForecast){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(weatherForecastDetails);
        }

    }
    private void onFeedCryptoClick(View view){
        if(SettingsStore.subscribedFeedCrypto){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(feedCryptoDetails);
        }

    }
    private void onFeedStocksClick(View view){
        if(SettingsStore.subscribedFeedStocks){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(feedStocksDetails);
        }

    }
    private void onFeedFxClick(View view){
        if(SettingsStore.subscribedFeedFx){
            showAlreadyPurchasedDialog();
        }
        else{
            launchPurchaseFlow(feedFxDetails);
        }

    }

    /**
     * Animates and restyles the button, then calls showRewardAd, which either shows the ad or
     * overwrites the label with Wait..
     */
    private void onRewardButtonClickPlaceholder(View view){
        YoYo.with(Techniques.FlipInY)
                .delay(0)
                .duration(1000)
                .playOn(getDnaButton);
        getDnaButton.setBackgroundResource(R.drawable.button_rounded);
        getDnaButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.colorPrimaryText));
        showRewardAd();
    }
    /**
     * Only re-reads the balance into the views; it does not reload ads or purchases.
     */
    private void onUpdateDnaClick(View view){
        YoYo.with(Techniques.Bounce)
                .playOn(earnedDnaText);
        refreshDnaViews();
    }
    /**
     * Checks the cached balance before asking the user. Example: with cachedBalance one below
     * PACK_THEMES, the insufficient dialog appears and nothing is stored. At PACK_THEMES or above,
     * the theme pack id is stored for onSpendDnaYes.
     */
    private void onDnaPurchaseClickPlaceholder(View view){
        if (SettingsStore.cachedBalance < SettingsStore.PACK_THEMES)
        {
            showInsufficientDnaDialog();
            return;
        }
        pendingPack="THEMES_PACK";
        showSpendDnaDialog();


    }
    /**
     * Not cancelable, so OK is the only way to close it.
     */
    private void showUnlockedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_package_unlocked).setCancelable(false).setPositiveButton("OK", (dialog, which) -> onUnlockedOk(dialog,which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Nothing to do; AlertDialog dismisses itself after a button click.
     */
    private static void onUnlockedOk(DialogInterface dialog,int which)
    {

    }
    /**
     * Explains that the balance is too low; its OK handler then points at the reward button.
     */
    private void showInsufficientDnaDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(R.string.dialog_insufficient_dna);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(textView);
        builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> onInsufficientDnaOk(dialog, which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Bounces the reward button to show the user how to earn more DNA.
     */
    private void onInsufficientDnaOk(DialogInterface dialog,int which)
    {
        YoYo.with(Techniques.Bounce).playOn(getDnaButton);
    }


    /**
     * Shown after a storage permission is refused; the unlock is not retried from here.
     */
    private void showNoStorageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(R.string.dialog_no_storage_access);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(textView);
        builder.setCancelable(false).setPositiveButton("OK", (dialog, which) -> onNoStorageOk(dialog, which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private static void onNoStorageOk(DialogInterface dialog,int which)
    {

    }
    /**
     * Back cannot close this dialog, so pendingPack is handled by one of the two button handlers.
     */
    private void showSpendDnaDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(R.string.dialog_spend_dna);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(textView);
        builder.setCancelable(false);
        builder.setPositiveButton("YES",(dialog, which) -> onSpendDnaYes(dialog,which));
        builder.setNegativeButton("NO",(dialog, which) -> onSpendDnaNo(dialog,which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * The unlock runs only with both storage permissions granted. If either is missing, both are
     * requested with code 101 and the unlock continues in onRequestPermissionsResult.
     */
    private void onSpendDnaYes(DialogInterface dialog,int which)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
            else
            {
                // dnaManager.unlockPack acts on the pack stored in pendingPack.
                dnaManager.unlockPack(pendingPack);
                purchaseHelper.updatePurchases(new ArrayList<>(), "DNA"); // hands the new key on to the locks
                showUnlockedDialog();
                refreshDnaViews();
            }
        }

    }
    private void onSpendDnaNo(DialogInterface dialog,int which)
    {
        // Resets to the initial empty marker.
        pendingPack="NULL";
    }


    /**
     * Shown by the product click handlers when their SettingsStore flag says the item is already
     * owned.
     */
    private void showAlreadyPurchasedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_already_purchased).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> onAlreadyPurchasedOk(dialog,which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    private static void onAlreadyPurchasedOk(DialogInterface dialog,int which)
    {

    }
    /**
     * Uses hostActivity so it can be called from billing listeners; -3 is
     * DialogInterface.BUTTON_NEUTRAL. Exceptions from show are printed and dropped, so a failed
     * show does not escape into the billing callback that opened it.
     */
    private void showMessageDialog(String iTitle,String iMessage)
    {

        AlertDialog alertDialog = new AlertDialog.Builder(hostActivity).create();
        alertDialog.setTitle(iTitle);
        alertDialog.setMessage(iMessage);
        alertDialog.setButton(-3,"OK", (dialog, which) -> dialog.dismiss());
        try {
            alertDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Builds a diagnostic text: the device id lines, then one entry per owned purchase of each
     * type with its state, acknowledgement and purchase time. Purchases are read only when the
     * client is ready; otherwise both lists stay null and only the not-ready note is added.
     */
    private void showDebugDialog(){


        String messageToPrintOut="";
        String purchaseInfo="";
        String androidId=Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The output of CryptoUtils.fixKeySize is listed next to the raw Android ID.
        String fixedSizeId=CryptoUtils.fixKeySize(androidId);
        messageToPrintOut+="DNA Status:"+"\nAndroid ID: "+androidId+"\nFixed Size:  "+ fixedSizeId+"\n";
        messageToPrintOut+=( "----------------------------------"+"\n");


        // Purchase times are epoch milliseconds and are formatted in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Purchase> purchases1=null;
        List<Purchase> purchases2=null;

        boolean isClientReady=billingClient.isReady();
        String symbol="";
        if(isClientReady)
        {
            messageToPrintOut += "Client is ready.\n";
            purchases1 = queryPurchases("inapp", "Show_Debug_Dialog");

            // queryPurchases returns null only when the client is not ready, and that was checked
            // above, so this loop gets a list.
            for(Purchase p: purchases1)
            {
                Date purShasedDate=new Date(p.getPurchaseTime());
                String purchasedTime= format.format(purShasedDate);
                symbol="\u2b24";
                purchaseInfo+=symbol+" "+ p.getSku().toUpperCase()+"\n"+
                        "    State:"+p.getPurchaseState()+" ACK:+"+p.isAcknowledged()+" "+purchasedTime+"\n"+
                        "    OrderID: "+ p.getOrderId() +"\n";
            }
            purchases2 = queryPurchases("subs", "Show_Debug_Dialog");

            for(Purchase p: purchases2) {
                Date purShasedDate=new Date(p.getPurchaseTime());
                String purchasedTime= format.format(purShasedDate);
                symbol="\u2b50";
                purchaseInfo+=symbol+" "+ p.getSku().toUpperCase()+"\n"+
                        "    State:"+p.getPurchaseState()+" ACK:+"+p.isAcknowledged()+" "+purchasedTime+"\n"+
                        "    OrderID: "+ p.getOrderId() +"\n";
            }
        }
        else
            purchaseInfo+="Client is not ready.\n";
        // Only the inapp list is checked, so an empty inapp list still adds this note even when
        // subscriptions are listed.
        if(purchases1!=null && purchases1.size()<1)purchaseInfo+="List is empty!";
        showInfoDialog("Purchased Packages", messageToPrintOut,purchaseInfo);
    }
    /**
     * The shown message is the header text plus the purchase lines. The negative button mails only
     * the purchase lines, not the device id header, through sendEmail.
     */
    private void showInfoDialog(final String title,String passedMessage,final String purchaseInfo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(passedMessage+purchaseInfo)
                .setTitle(title)
                .setIcon(R.drawable.if_info)
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                })
                .setNegativeButton("Share With Dev.",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] TO = {"developer@mail.example"};
                        sendEmail(TO,"Cryptowake Purchase Info",purchaseInfo+"\n\n"+
                                " ----------------------------------------------"+"\n"+
                                " <REPLACE WITH YOUR REQUEST>");
                    }
                });

        AlertDialog alert = builder.create();

        // Exceptions from show are printed and dropped, as in showMessageDialog.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the name of the default locale's language, written in that language, which the ad
     * failure handler compares with fixed spellings.
     */
    private String getDeviceLanguage()
    {
        return Locale.getDefault().getDisplayLanguage();

    }

    /**
     * Receives taps on earnedDnaText, the only view registered with this activity as its listener.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

}
