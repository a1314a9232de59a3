/*
 * Times each page load for analytics, sends tel: links to the dialer, and injects the bundled
 * "uber.jsa" script after every finished page. onPageStarted sets pageStartTime, which is paired
 * with pageEndTime from onPageFinished or onReceivedError to give the reported duration. The
 * special URL "load_uber_html" is swapped for the bundled "uber_html.jsa" markup, loaded under the
 * asset base URL.
 */
package in.dortarix.godel.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.core.AssetLoader;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

public class PageTimingWebViewClient extends WebViewClient {
    private static final String TAG = PageTimingWebViewClient.class.getCanonicalName();
    /**
     * Milliseconds since the epoch; if a finish or error arrives before any start, the start time
     * is still 0.
     */
    long pageStartTime;
    long pageEndTime;
    private DortarixBrowserFragment fragment;

    public PageTimingWebViewClient(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, and
        // returning true keeps the WebView from trying to load the tel: URL.
        if(url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));
            fragment.getActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // setup onPageFinished variables
        pageEndTime = System.currentTimeMillis();

        // Pages whose title contains "data:text" are reported as "Internal Page" rather than by
        // that title.
        if (view != null && view.getTitle() != null && view.getTitle().contains("data:text")) {
            AnalyticsTracker.getInstance().trackPageLoad(url,"Internal Page", pageStartTime, pageEndTime);
        } else {
            AnalyticsTracker.getInstance().trackPageLoad(url,view.getTitle(), pageStartTime, pageEndTime);
        }

        view.getSettings().setBuiltInZoomControls(false);
        view.loadUrl("javascript: if(document.body){document.body.scrollTop=1;document.body.scrollTop=0;}");

        if (view.getContext() != null) {
            String uberScript = AssetLoader.getInstance().readAsset("uber.jsa", view.getContext());
            // The hash is computed only on the first injection and reused after that, so later
            // reads of the asset are not hashed again.
            if (AnalyticsTracker.getInstance().getUberScriptHash() == null) {
                AnalyticsTracker.getInstance().setUberScriptHash(HashUtil.getInstance().hash(uberScript));
            }
            Logger.verbose(TAG, "Hash of inserted uber min script : " + AnalyticsTracker.getInstance().getUberScriptHash());
            // The script is injected after every finished load, including repeats of the same
            // page.
            view.loadUrl("javascript: " + uberScript);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageStartTime = System.currentTimeMillis();
        // The markup is loaded with "load_uber_html" as its history URL and relative references
        // resolve under the asset folder; super.onPageStarted is skipped for this URL.
        if (url.equals("load_uber_html")) {
            view.loadDataWithBaseURL("file:///android_asset/dortarix/", AssetLoader.getInstance().readAsset("uber_html.jsa", view.getContext()), "text/html", "UTF-8", "load_uber_html");
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Exposes the error code to page scripts as window.dortarixErrorCode.
        view.loadUrl("javascript: window.dortarixErrorCode=" + errorCode);

        pageEndTime = System.currentTimeMillis();
        // The reported duration is end minus start; a start at 5000 ms and an error at 5750 ms
        // gives 750 ms.
        AnalyticsTracker.getInstance().trackPageError(failingUrl, pageEndTime - pageStartTime, errorCode);
    }
}
