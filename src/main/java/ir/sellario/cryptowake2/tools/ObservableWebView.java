/*
 * Passes each scroll-position change of the web view to one optional callback, after the WebView's
 * own handling. Only one callback is held at a time, and null means scroll changes go nowhere.
 */
package ir.sellario.cryptowake2.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private ScrollChangedCallback mOnScrollChangedCallBack;

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallBack;
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedCallBack != null) {
            mOnScrollChangedCallBack.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(final ScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallBack = onScrollChangedCallback;
    }

    public static interface ScrollChangedCallback {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);

    }
}
