/*
 * The default WebEventListener behind DortarixWebViewClient. It reports page starts and finishes
 * to the fragment and reports load errors as finished loads. URL overrides go through the client's
 * redirect check, and SSL errors are decided against the client's host list. The last started or
 * finished URL is kept in currentUrl, while form resubmission, request interception and image
 * caching do nothing.
 */
package in.dortarix.godel.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.net.URL;
import java.util.Collection;

public class PageEventHandler implements WebEventListener {

    private DortarixBrowserFragment fragment;
    private DortarixWebViewClient client;

    private static final String TAG = PageEventHandler.class.getCanonicalName();

    /**
     * The WebView argument is not stored; all page work goes through the fragment and the client.
     */
    public PageEventHandler(WebView webView, DortarixBrowserFragment fragment, DortarixWebViewClient dortarixWebViewClient) {
        this.fragment = fragment;
        this.client = dortarixWebViewClient;
    }

    private String currentUrl = null;

    @Override
    public void onPageFinished(WebView view, String url) {
        this.currentUrl  = url;
        fragment.onPageLoaded(url);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // do nothing
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.onPageStart(url);
        // The result is ignored here; on a match, handleRedirectUrl has already finished the
        // activity.
        client.handleRedirectUrl(url);
        this.currentUrl = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client.handleRedirectUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A failed load is reported as loaded with the failing URL, so the fragment still gets its
        // page-loaded callback.
        fragment.onPageLoaded(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try
        {
            Collection<String> domains = client.getSslWhitelistDomains();
            Logger.info(TAG, "Whitelist domains: " + domains);
            if(domains != null && domains.size() > 0) {
                // getHost() leaves out the port and path, so the list is compared by exact host
                // name, with no subdomain matching.
                String currentDomain = new URL(error.getUrl()).getHost();
                if (domains.contains(currentDomain)) {
                    Logger.verbose(TAG, String.format("Letting %s go as it is whitelisted explicitly", currentDomain));
                    handler.proceed();
                    return;
                }
            }
        }
        catch (Exception e)
        {
            Logger.info(TAG, "Exception in Dummy WebviewCLient in onReceivedSslError",e);
        }
        // Reached for a host not in the list, a null or empty list, or any exception such as a
        // malformed URL, so the load is cancelled.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null lets the WebView fetch every resource normally.
        return null;
    }

    @Override
    public void cacheImage(String key, String base64Bitmap) {

    }
}
