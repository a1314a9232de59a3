/*
 * Keeps a loading flag and a page count, switches the analytics session on and off with page
 * events, and forwards every WebView callback to a WebEventListener delegate, by default a
 * PageEventHandler. It also drives the page's GK object by loading javascript: URLs for the OTP,
 * password, navigation and state steps, escaping arguments where escapeJsString is applied.
 * handleRedirectUrl checks URLs against the configured redirect patterns and, on a match, notifies
 * the listener and finishes the activity. The constructor registers the client with the fragment.
 */
package in.dortarix.godel.browser;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.dortarix.a.RedirectConfig;
import in.dortarix.a.RedirectListener;
import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class DortarixWebViewClient extends WebViewClient implements WebEventListener {
    private final WebView webView;
    private DortarixBrowserFragment fragment;
    /**
     * Replaceable through setDelegate; if it is set to null, getDelegate builds a fresh
     * PageEventHandler on the next callback.
     */
    private WebEventListener delegate = null;
    /**
     * True from onPageStarted until a finish, load error or SSL error; backButtonPressed reads it
     * to choose between reloading and calling the page.
     */
    private boolean loading = false;
    /**
     * Counts every finished load, repeats of the same URL included, and is never reset for this
     * instance.
     */
    private int pageCount = 0;
    private static final String TAG = DortarixWebViewClient.class.getCanonicalName();
    public static String lastErrorUrl = "";
    public static int lastErrorCode = 0;

    public DortarixWebViewClient(WebView webView, DortarixBrowserFragment fragment) {
        this.fragment = fragment;
        this.webView = webView;
        fragment.setWebViewClient(this);
        if (delegate == null) {
            delegate = new PageEventHandler(webView, fragment, this);
        }
    }

    private WebEventListener getDelegate() {
        if (delegate == null) {
            delegate = new PageEventHandler(this.webView, fragment, this);
        }
        return delegate;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // An SSL error ends the loading state and the analytics session, just as a finish or a
        // load error does.
        loading = false;
        AnalyticsTracker.getInstance().setSessionActive(false);
        getDelegate().onReceivedSslError(view, handler, error);
    }


    public void setDelegate(WebEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loading = false;
        AnalyticsTracker.getInstance().setSessionActive(false);
        pageCount++;
        // Writes the running total each time, so after the third finished load "num_pages" holds
        // 3.
        fragment.putAnalyticsInt("num_pages", pageCount);
        getDelegate().onPageFinished(view, url);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        getDelegate().onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loading = true;
        // The listener hears of the URL before the delegate runs, and the default delegate then
        // checks the same URL against the redirect patterns.
        if (RedirectConfig.redirectListener != null) {
            RedirectConfig.redirectListener.onUrlLoaded(url);
        }
        AnalyticsTracker.getInstance().setSessionActive(true);
        getDelegate().onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True stops the WebView from loading the URL; the default delegate returns true only when
        // a redirect pattern matched.
        return getDelegate().shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        loading = false;
        AnalyticsTracker.getInstance().setSessionActive(false);
        getDelegate().onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return getDelegate().shouldInterceptRequest(view, url);
    }

    public void reloadPage() {
        // These calls run functions on the page's GK object; only backButtonPressed catches the
        // failure when GK is missing.
        webView.loadUrl("javascript:GK.smartReload();");
    }

    public void reachOtpStage() {
        webView.loadUrl("javascript:GK.reachOtpStage();");
    }

    public void injectOtp(String otp) {
        Logger.info(TAG, "Injecting OTP into the page");
        String urlTemplate = "javascript:GK.injectOtpAndSubmit('%s');";
        String injectionUrl = String.format(urlTemplate, escapeJsString(otp));
        webView.loadUrl(injectionUrl);
    }

    public void regenerateOtp() {
        Logger.info(TAG, "regenerating OTP");
        webView.loadUrl("javascript:GK.regenerateOTP()");
    }

    public void reachPasswordStage() {
        webView.loadUrl("javascript:GK.reachPasswordStage();");
    }

    public void showPassword() {
        webView.loadUrl("javascript:GK.showPassword();");
    }

    public void clickSubmitButton() {
        webView.loadUrl("javascript:GK.clickSubmitButton();");
    }

    public void nextAction() {
        webView.loadUrl("javascript:GK.nextAction();");
    }

    public void backButtonPressed(String state) {
        // Boolean.valueOf is true only for "true" in any case, and false for null. While a load is
        // still running and the state is "true", the fragment retries instead of calling into the
        // page.
        if (loading && Boolean.valueOf(state)) {
            fragment.retryLoad();
        } else {
            // The catch block raises the exact message that
            // DortarixWebChromeClient.onConsoleMessage watches for.
            String urlTemplate = "javascript:try { GK.backButtonPressed('%s'); } catch(err) { console.error('GK is not defined'); }";
            String goBackUrl = String.format(urlTemplate, escapeJsString(state));
            // The time is recorded before the script runs, so a console error arriving within the
            // next second can be matched to this press.
            DeviceInfo.getInstance().setBackPressedTime(System.currentTimeMillis());
            webView.loadUrl(goBackUrl);
        }
    }

    public void fragmentInitialized(String isIntermediateFragment) {
        String urlTemplate = "javascript:GK.fragmentInitialized('%s');";
        String initUrl = String.format(urlTemplate, escapeJsString(isIntermediateFragment));
        webView.loadUrl(initUrl);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void appStateReceived(String fragmentState) {
        String urlTemplate = "javascript:GK.appStateReceived('%s');";
        String setStateUrl = String.format(urlTemplate, fragmentState);
        webView.loadUrl(setStateUrl);
    }

    public void enterOtpManually() {
        webView.loadUrl("javascript:GK.enterOtpManually();");
    }

    // hosts whose SSL errors are let through
    public Collection<String> getSslWhitelistDomains() {
        return Arrays.asList("dev.example");
    }

    /**
     * The patterns are compiled on every call, and matches() needs the whole URL to match rather
     * than a substring. Only the first matching pattern counts, and only when a listener is set;
     * the listener is told, the activity is finished and true is returned, and in every other case
     * the result is false.
     */
    public boolean handleRedirectUrl(String url) {
        if (RedirectConfig.redirectPatterns != null) {
            for (int i = 0; i < RedirectConfig.redirectPatterns.length; i++) {
                if (Pattern.compile(RedirectConfig.redirectPatterns[i]).matcher(url).matches()) {
                    if (RedirectConfig.redirectListener instanceof RedirectListener) {
                        if (RedirectConfig.redirectListener != null) {
                            RedirectConfig.redirectListener.onRedirect(url);
                            fragment.getActivity().finish();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void cacheImage(String key, String base64Bitmap) {
        // Image caching is delegated like the page callbacks; the default handler ignores it.
        getDelegate().cacheImage(key, base64Bitmap);
    }
}
