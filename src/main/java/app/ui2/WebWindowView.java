/*
 * An in-app browser panel that wraps ObservableWebView with back and close buttons, a progress bar
 * and a watermark strip. It reports user activity to its owner as string events through
 * ButtonPressedListener. init applies SettingsStore options: JavaScript, colours tinted from the
 * assistant colour, and forced dark mode. The first time load progress passes 30 percent, it sends
 * keep-alive events, notifies LoadingFinishedListener and may schedule the watermark. Scrolls and
 * clicks also send keep-alive events, so both listeners must be set before a page loads or the
 * user interacts. Closing removes the view from its parent and clears SettingsStore.webWindowOpen;
 * release tears down the WebView.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.tools.ObservableWebView;

import app.font.ColorUtils;
import app.settings.SettingsStore;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

@SuppressWarnings({"SpellCheckingInspection", "FieldCanBeLocal", "unused"})
public class WebWindowView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ImageButton closeButton;
    private ImageButton backButton;

    private ObservableWebView webView;
    private ProgressBar progressBar;

    private RelativeLayout frame;
    private LinearLayout watermarkFrame;

    private String tag;

    // Sent as the first argument of every event this view raises.
    private final String widgetTag = "NOT_WIDGET";

    // Once set it stays set for the view's lifetime, so the progress report fires only once even
    // if later pages load in the same view.
    private boolean progressReported = false;

    public WebWindowView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.custom_web_window, this);

        this.context = context;
        this.tag = getClass().getSimpleName();

        frame = view.findViewById(R.id.web_frame);

        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.webview_progressbar);

        closeButton = view.findViewById(R.id.btn_close);
        backButton = view.findViewById(R.id.btn_back);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        watermarkFrame = view.findViewById(R.id.watermark_frame);
        watermarkFrame.setOnClickListener(this);

        // JavaScript is turned on only when the preference is set; otherwise the WebView default
        // is left in place.
        if (SettingsStore.assistantWebViewPrefJavaScript) {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        if (SettingsStore.assistantWebViewMatchColor) {
            // The frame gets a shade one step darker than the assistant colour and the watermark
            // two steps darker.
            int alternateColor = ColorUtils.darken(SettingsStore.assistantColor, 1);
            int darkerColor = ColorUtils.darken(SettingsStore.assistantColor,2);
            int watermarkColor = ColorUtils.darken(SettingsStore.assistantColor,2);

            Drawable background = frame.getBackground();

            // Only shape, gradient and plain colour backgrounds are recoloured; other drawable
            // types keep their colour.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(alternateColor);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(alternateColor);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(alternateColor);
            }

            watermarkFrame.setBackgroundColor(watermarkColor);
        }

        // Two separate paths request dark rendering: the platform setting on Android Q and later,
        // and the androidx compat setting where the WebView supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);}
        // 2 = force dark on
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {WebSettingsCompat.setForceDark(webView.getSettings(), 2);}

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(tag, "Page Loaded: " + newProgress + "%");

                // Brings the bar back when a new load starts after an earlier one finished and hid
                // it.
                if(newProgress < 100 && progressBar.getVisibility() == GONE){
                    progressBar.setVisibility(VISIBLE);
                }

                    progressBar.setProgress(newProgress);

                if(newProgress == 100) {
                    progressBar.setVisibility(GONE);
                }

                // The 30 percent threshold treats the page as usable well before it fully loads.
                if (newProgress > 30 && !progressReported) {
                    Log.d(tag, "Reporting Progress: " + newProgress + "%");

                    reportProgress();
                }
            }
        });

        // Each override only logs and then defers to the default WebViewClient behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(tag, "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(tag, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                Log.d(tag, "onReceivedClientCertRequest");
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(tag, "onReceivedError");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.d(tag, "onReceivedHttpAuthRequest");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d(tag, "onReceivedHttpError");
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                Log.d(tag, "onReceivedLoginRequest");
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(tag, "onReceivedSslError");
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Forwards every scroll change, so keep-alive events are sent on each scroll step.
        webView.setOnScrollChangedCallback((l, t, oldl, oldt) -> onWebViewScrolled(l, t, oldl, oldt));
    }

    private void onWebViewScrolled(int l, int t, int oldl, int oldt) {
        // LIGHTS_ON_PERIOD and EXTEND_WEBVIEW_HIDER carry the current SettingsStore periods as
        // text; this same pair is sent after scrolls, the first progress report and clicks.
        buttonPressedListener.onButtonPressed(widgetTag,"LIGHTS_ON_PERIOD", String.valueOf(SettingsStore.lightsOnPeriod));
        buttonPressedListener.onButtonPressed(widgetTag,"EXTEND_WEBVIEW_HIDER", String.valueOf(SettingsStore.extendHiderPeriod));

        Log.d(tag, "We Scrolled etc...");
    }

    private void showWatermark() {watermarkFrame.setVisibility(View.VISIBLE);}

    private void reportProgress() {
        progressReported = true;

        buttonPressedListener.onButtonPressed(widgetTag,"LIGHTS_ON_PERIOD", String.valueOf(SettingsStore.lightsOnPeriod));
        buttonPressedListener.onButtonPressed(widgetTag,"EXTEND_WEBVIEW_HIDER", String.valueOf(SettingsStore.extendHiderPeriod));

        loadingFinishedListener.onLoadingFinished(true);

        if (SettingsStore.autoHideWatermark) {scheduleWatermark();}
    }

    private void scheduleWatermark() {
        // Shows the watermark 4000 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(WebWindowView.this::showWatermark, 4000);
    }

    @Override
    public void onClick(View v) {
        Log.d(tag, "CLICKED");

        // Keep-alive events go out for every click before the button is handled, including close.
        buttonPressedListener.onButtonPressed(widgetTag,"LIGHTS_ON_PERIOD", String.valueOf(SettingsStore.lightsOnPeriod));
        buttonPressedListener.onButtonPressed(widgetTag,"EXTEND_WEBVIEW_HIDER", String.valueOf(SettingsStore.extendHiderPeriod));

        switch (v.getId()) {
            case R.id.btn_back:
                if (webView.canGoBack()) {webView.goBack();}

                break;
            case R.id.btn_close:
                // Lights-off is sent before the view removes itself from its parent.
                buttonPressedListener.onButtonPressed(widgetTag,"LIGHTS_OFF_PERIOD", "");

                // Remove ourselves
                ((ViewGroup) getParent()).removeView(this);

                SettingsStore.webWindowOpen = false;

                break;
            case R.id.watermark_frame:
                // The watermark strip doubles as a purchase button, sending UNLOCK_BUY with
                // FULL_PACK.
                buttonPressedListener.onButtonPressed(widgetTag,"UNLOCK_BUY", "FULL_PACK");

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates web history when possible and otherwise closes the panel just as the
        // close button does. Either way the key is consumed; other keys go to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        buttonPressedListener.onButtonPressed(widgetTag,"LIGHTS_OFF_PERIOD", "");
                        ((ViewGroup) getParent()).removeView(this);
                        SettingsStore.webWindowOpen = false;
                    }
                        return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setButtonPressedEventListener(ButtonPressedListener buttonPressedListener) {
        this.buttonPressedListener = buttonPressedListener;
    }

    public void setLoadingFinishedListener(LoadingFinishedListener loadingFinishedListener) {
        this.loadingFinishedListener = loadingFinishedListener;
    }

    public void openUrl(String url) {
        Log.d("WEBVIEW", "Opening URL: " + url);
        webView.loadUrl(url);
    }

    // Stops loading, detaches the client, then destroys the WebView. The view must not load pages
    // after this.
    public void release() {
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.destroy();
    }

    // Package-visible and not null-checked before use; set it through
    // setButtonPressedEventListener.
    ButtonPressedListener buttonPressedListener;
    public interface ButtonPressedListener {
        void onButtonPressed(String widgetTag, String event, String action);
    }

    LoadingFinishedListener loadingFinishedListener;
    public interface LoadingFinishedListener {
        void onLoadingFinished(boolean done);
    }
}
