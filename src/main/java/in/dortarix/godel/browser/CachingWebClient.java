/*
 * Sits between a WebView and its host browser fragment and steers three things: requests,
 * page-load progress and the waiting dialog. Each intercepted request is first checked against
 * built-in and configured exclusion patterns, which answer it with a placeholder. Otherwise, if
 * its URL is in the configured cacheable set, it is served from the on-disk cache or queued for
 * caching. Page start arms two countdown timers that poll the shared load progress; page finish,
 * or a timer that decides progress has stalled, cancels them and closes the waiting dialog. Page
 * finish also injects weblab rules and a bundled script into pages whose host is not excluded. The
 * cacheable set, its config and the block list are static, so every instance shares them.
 */
package in.dortarix.godel.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.core.AssetLoader;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.core.WeblabManager;
import in.dortarix.godel.core.WebResourceCacher;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.EventLogger;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.JsonUtil;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.dialog.WaitingDialogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Intercepts requests from the WebView so that cacheable resources can be
* served from a file cache, blocks excluded resources and watches the
* page load progress.
*/
public class CachingWebClient implements WebEventListener{

    private static final String TAG = CachingWebClient.class.getCanonicalName();
    /**
     * Static and shared by every instance, and filled once from the cacheable config; it is a
     * synchronized set because WebView calls shouldInterceptRequest on a background thread while
     * the other callbacks run on the UI thread.
     */
    private static Set<String> cacheableUrls = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Fetched lazily on first use; once non-null it is never fetched again, so later config
     * changes do not reach this class.
     */
    private static JSONObject cacheableConfig = null;
    private static byte[] placeholderPng;

    static {
        // Builds a 1x1 PNG once at class load; its bytes are served in place of blocked image
        // URLs.
        Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        placeholder.compress(Bitmap.CompressFormat.PNG, 100, output);
        placeholderPng = output.toByteArray();
    }

    /**
     * Built-in block list, merged into the configured exclude patterns on every getBlockedResponse
     * call.
     */
    private static List<Pattern> blockedUrlPatterns = new ArrayList<Pattern>();

    /**
     * Matches URLs ending in one of these lowercase image extensions, optionally followed by a
     * query or ';' suffix: "a/b.png?v=2" matches, while "a/b.png.html" and "a/b.PNG" do not.
     */
    private static Pattern imageExtensionPattern = Pattern.compile(".*\\.(gif|jpg|jpeg|png)([;?].*)?$");

    static {
        // Each pattern starts and ends with .* because getBlockedResponse uses matches(), which
        // must cover the whole URL, query string included.
        blockedUrlPatterns.add(Pattern.compile(".*compay\\.makemytrip\\.com\\/payment-ui-service\\/responsive\\/common\\/images\\/ajax-loader\\.gif.*"));
        blockedUrlPatterns.add(Pattern.compile(".*compay\\.makemytrip\\.com\\/payment-ui-service\\/responsive\\/common\\/images\\/mmt_logo\\.gif.*"));
        blockedUrlPatterns.add(Pattern.compile(".*secure\\.axisbank\\.com\\/ACSWeb\\/EnrollWeb\\/AxisBank\\/images\\/banner\\.jpg.*"));
        blockedUrlPatterns.add(Pattern.compile(".*static\\.payu\\.in\\/images\\/mobile_default\\/icons\\/loading\\.gif.*"));
        blockedUrlPatterns.add(Pattern.compile(".*d3oxf4lkkqx2kx\\.cloudfront\\.net\\/images\\/processing\\.gif.*"));
        blockedUrlPatterns.add(Pattern.compile(".*ccavenue\\.com\\/images\\/loading\\.gif.*"));
        blockedUrlPatterns.add(Pattern.compile(".*redbus\\.in\\/images\\/spinner\\.gif.*"));
    }

    /**
     * Set lazily on the first intercepted request and reused for the metadata store.
     */
    private Context appContext = null;
    private final WebView webView;
    private DortarixBrowserFragment browserFragment;
    /**
     * pageStartTime is set in onPageStarted, pageFinishTime in onPageFinished or onReceivedError;
     * their difference is logged and reported as load or error time.
     */
    long pageStartTime, pageFinishTime;
    /**
     * Created in shouldInterceptRequest before any call to loadCachedResponse, which reads each
     * cached file's type and encoding from it.
     */
    private EventLogger metadataStore = null;

    private final WaitingDialogManager dialogManager;
    private String currentUrl;
    /**
     * Milliseconds; the defaults of 100 s and 120 s are replaced by updateDialogTimeouts at every
     * page start.
     */
    private Long noProgressTimeout = 100000l, maxIntervalTimeout = 120000l;
    /**
     * Stays non-null after its first successful fetch, so the network type seen at that page start
     * decides the progress settings for the rest of this instance's life.
     */
    JSONObject reloadConfig = null;
    /**
     * Tick interval and total length of progressTimer, in milliseconds, both replaceable from the
     * network-based reload config.
     */
    private Long progressInterval = 20000l;
    private Long progressMaxTime = 100000l;
    /**
     * Progress below this percentage that has not moved between two ticks of progressTimer counts
     * as a page-load timeout.
     */
    private int minPageLoadPercentage = 30;
    /**
     * Read from the cacheable config; when true, every URL not served from cache produces an
     * analytics event.
     */
    private boolean logNotCached = false;
    private DortarixWebViewClient navigationPolicy = null;
    private Pattern hostPattern = Pattern.compile("https?:\\/\\/([^/?;]*).*");
    private Pattern whitelistPattern = null;
    private CountDownTimer progressTimer;
    private CountDownTimer maxIntervalTimer;
    /**
     * lastProgress and lastCheckedProgress are reset to -1 in startTimers so the first reading,
     * always 0 to 100, can never equal them.
     */
    private int lastProgress;
    private int currentProgress;
    private int lastCheckedProgress;

    private WebResourceCacher resourceCacher;
    private WeblabManager weblabManager;

    /**
     * Turns off form-data and password saving on the WebView, resets the waiting dialog manager
     * for this fragment and passes the WebView's user agent to the shared resource cacher.
     */
    public CachingWebClient(WebView view, DortarixBrowserFragment fragment, DortarixWebViewClient navigationClient) {
        webView = view;
        browserFragment = fragment;
        navigationPolicy = navigationClient;
        Logger.debug(TAG, "Setting Save Form data as false");
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        weblabManager = WeblabManager.getInstance();
        WaitingDialogManager.reinitialize(browserFragment);
        dialogManager = WaitingDialogManager.getInstance(browserFragment);

        resourceCacher = WebResourceCacher.getInstance(browserFragment, this);
        resourceCacher.setUserAgent(webView.getSettings().getUserAgentString());
    }

    /**
     * Cancels any timers left from the previous page first, so two pairs never run at once, and
     * without raising a timeout for the old page.
     */
    private void startTimers() {
        cancelProgressTimer(false);
        cancelMaxIntervalTimer();
        lastProgress = -1;
        lastCheckedProgress = -1;
        // Ticks every progressInterval until progressMaxTime runs out; reaching the end without
        // onPageFinished having cancelled it counts as a page-load timeout.
        progressTimer = new CountDownTimer(progressMaxTime, progressInterval) {
            public void onTick(long millisUntilFinished) {
                checkProgress();
            }

            public void onFinish() {
                cancelProgressTimer(true);
            }
        };
        progressTimer.start();
        // Hard limit on the waiting dialog: each tick checks for a stall, and at
        // maxIntervalTimeout the dialog and waiting fragment are closed whatever the progress.
        maxIntervalTimer = new CountDownTimer(maxIntervalTimeout, noProgressTimeout) {
            public void onTick(long millisUntilFinished) { checkProgressStalled(); }
            public void onFinish() {
                finishWaitingDialog(null, "Max Interval " + maxIntervalTimeout + " reached");
                removeWaitingFragment("Max Interval " + maxIntervalTimeout + " reached");
                cancelMaxIntervalTimer();
            }
        };
        maxIntervalTimer.start();
    }

    /**
     * Returns the live shared set, not a copy, so changes made through it affect every instance.
     */
    public Set<String> getCacheableUrls() {
        return cacheableUrls;
    }

    /**
     * Reads the progress shared through DortarixWebChromeClient and times out only when it is
     * below minPageLoadPercentage, unchanged since the last tick and not complete. With the
     * default 30, readings 12 then 12 time out, 12 then 25 just record 25, and 45 then 45 never
     * time out.
     */
    private void checkProgress() {
        currentProgress = DortarixWebChromeClient.getProgress();
        if(currentProgress < minPageLoadPercentage && currentProgress == lastProgress && currentProgress != 100) {
            cancelProgressTimer(true);
        }
        else {
            lastProgress = currentProgress;
        }
    }

    /**
     * Unlike checkProgress, any unchanged reading counts as stalled whatever its level, and a
     * reading of 100 also ends the wait. Either way the dialog and waiting fragment are closed and
     * the timer is stopped, but no page timeout is raised.
     */
    private void checkProgressStalled() {
        int currentProgress = DortarixWebChromeClient.getProgress();
        if(currentProgress == lastCheckedProgress || currentProgress == 100) {
            finishWaitingDialog(null, "No page progress for " + noProgressTimeout + " secs");
            removeWaitingFragment("No page progress for " + noProgressTimeout + " secs");
            cancelMaxIntervalTimer();
        }
        else {
            lastCheckedProgress = currentProgress;
        }
    }

    /**
     * Nulling progressTimer makes later calls no-ops, so the timeout path runs at most once per
     * timer. With timeout true it sets a page-side flag through JavaScript, records currentUrl and
     * code -598 as the last error on DortarixWebViewClient, and notifies the fragment.
     */
    private void cancelProgressTimer(boolean timeout) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            if(timeout && browserFragment != null && browserFragment.getWebView() != null ) {
                try {
                    browserFragment.getWebView().loadUrl("javascript: window.dortarixReadTimeout=1");
                }
                catch(Exception e) {
                    Logger.error(TAG, "Exception when setting dortarixReadTimeout", e);
                }
                DortarixWebViewClient.lastErrorUrl = currentUrl;
                DortarixWebViewClient.lastErrorCode = -598;
                browserFragment.onPageLoadTimeout();
            }
        }
    }

    private void cancelMaxIntervalTimer() {
        if (maxIntervalTimer != null) {
            maxIntervalTimer.cancel();
            maxIntervalTimer = null;
        }
    }

    /**
     * SslError.getUrl exists only from API 14, so older devices report the WebView's current URL
     * instead. Failures are only logged, so reporting never keeps onReceivedSslError from
     * cancelling.
     */
    private void trackSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        try {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                url = sslError.getUrl();
            }
            else {
                url = webView.getUrl();
            }
            JSONObject details = new JSONObject().put("url", url).put(
                "error_code", String.valueOf(sslError.getPrimaryError()));
            AnalyticsTracker.getInstance().trackEvent(
                new Event()
                    .setCategory(Event.Category.GODEL)
                    .setLabel("ssl_error")
                    .setValue(details.toString())
            );
        } catch (Exception e) {
            Logger.error(TAG, "Exception while trying to track ssl error", e);
        }
    }

    /**
     * Runs only while reloadConfig is null and picks the network2G, network3G or networkAll block
     * by the current network type. If the chosen block is missing, getJSONObject throws into the
     * outer catch, so the interval values and page_load_percentage all keep their defaults.
     */
    private void loadReloadConfig(Context ctx) {
        try {
            if(reloadConfig == null) {
                reloadConfig = ConfigManager.getInstance().getConfigObject("reload_network_based_config");
                if(JsonUtil.isValid(reloadConfig)) {
                    JSONObject networkConfig = null;
                    // Any code not listed here, LTE for example, falls to networkAll.
                    switch (DeviceInfo.getInstance().getNetworkTypeCode(ctx)) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkConfig = reloadConfig.getJSONObject("network2G");
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkConfig = reloadConfig.getJSONObject("network3G");
                            break;

                        default:
                            networkConfig = reloadConfig.getJSONObject("networkAll");
                            break;
                    }
                    if(JsonUtil.isValid(networkConfig)) {
                        progressInterval = networkConfig.getLong("reloadProgressInterval");
                        progressMaxTime = networkConfig.getLong("reloadProgressMaxTime");
                    }
                    // Parsed in its own try so that a missing page_load_percentage keeps the
                    // default 30 without undoing the interval values already read.
                    try {
                        if(JsonUtil.isValid(reloadConfig))
                            minPageLoadPercentage = reloadConfig.getInt("page_load_percentage");
                    }
                    catch(JSONException e) {
                        Logger.error(TAG, "Exception while parsing JSON for Minimum Page Load Percentage", e);
                    }
                }
            }
        }
        catch(JSONException e) {
            Logger.error(TAG, "JSONException while fetching reload_network_based_config from Config file", e);
        }
    }

    /**
     * Config values are seconds and are converted to milliseconds, so 90 and 30 become 90000 and
     * 30000. A missing key throws before either field is assigned, so both keep their previous
     * values. The event is tracked only when a value actually changes.
     */
    private void updateDialogTimeouts() {
        try {
            JSONObject waitingDialogConfig = ConfigManager.getInstance().getWaitingDialogConfig();
            if (JsonUtil.isValid(waitingDialogConfig)) {
                Long maxValue = waitingDialogConfig.getLong("dialog_timeout_max_secs")*1000;
                Long noProgress = waitingDialogConfig.getLong("dialog_timeout_if_no_progress_max_secs")*1000;
                // equals rather than == because these are boxed Long values, and == would compare
                // references.
                if (!maxValue.equals(maxIntervalTimeout) || !noProgress.equals(noProgressTimeout)) {
                    maxIntervalTimeout = maxValue;
                    noProgressTimeout = noProgress;
                    Event configChangedEvent = new Event()
                                                .setCategory(Event.Category.UI)
                                                .setAction(Event.Action.INFO)
                                                .setValue("Max Interval set to " + maxIntervalTimeout + " and No Progress interval set to " + noProgressTimeout)
                                                .setLabel("waiting_dialog_config_changed");
                    AnalyticsTracker.getInstance().trackEvent(configChangedEvent);
                }
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "Exception while fetching dialog_timeout_max_secs and dialog_timeout_if_no_progress_max_secs from Config file", e);
        }
    }

    /**
     * Proceeds only when the host is in the navigation policy's domain list by exact match, or
     * when the fragment's regex finds a match anywhere in the host. Because find() is unanchored,
     * a regex "bank" accepts "netbank.example.com". Every other outcome, including any exception,
     * cancels the request, and non-whitelisted errors are reported first.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        String url;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            url = currentUrl;
        }
        else {
            url = currentUrl;
        }
        Logger.debug(TAG, String.format("Current URL is %s", url));
        try {
            // On API 14 and later the error's own URL replaces currentUrl, since the failing
            // resource can differ from the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                url = sslError.getUrl();
                Logger.debug(TAG, String.format("Current URL from SSL Error is %s", url));
            }
            Collection<String> whitelist = navigationPolicy.getSslWhitelistDomains();
            Logger.debug(TAG, "Whitelist domains: " + whitelist);
            if (whitelist != null && whitelist.size() > 0) {
                // A malformed URL throws here and ends in the Throwable handler, which cancels.
                String host = new URL(url).getHost();
                if (whitelist.contains(host)) {
                    Logger.info(TAG, String.format("Letting %s go as it is whitelisted explicitly", host));
                    handler.proceed();
                    return;
                }
            }
            if(browserFragment != null) {
                String whitelistRegEx = browserFragment.getSslWhitelistRegex();
                if(whitelistRegEx != null) {
                    URL webUrl = new URL(url);
                    Pattern hostWhitelist = Pattern.compile(whitelistRegEx);
                    String host = webUrl.getHost();
                    if(host!=null && hostWhitelist.matcher(host).find()) {
                        Logger.info(TAG, String.format("Letting %s go as it is whitelisted explicitly", host));
                        handler.proceed();
                        return;
                    }
                }
            }
            trackSslError(webView, handler, sslError);
        } catch (Throwable t) {
            Logger.error(TAG, String.format("Exception while trying handle ssl_error: %s. We will cancel it.", url), t);
            handler.cancel();
            return;
        }
        handler.cancel();
    }

    /**
     * Stops both timers and records the finish time. The bundled blank page only notifies the
     * fragment. Other pages, when allowed, get the rules object, then the acs.jsa script, then the
     * trackWebLabRules call, in that order. The waiting dialog is finished last for every URL.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Local file pages do not mark the fragment's page as loaded and record no milestone.
        if(!url.startsWith("file:///")) {
            browserFragment.setPageLoaded(true);
            browserFragment.recordMilestone("first_page_loaded");
        }
        webView.refreshDrawableState();
        Logger.debug(TAG, "onPageFinished() and title is " + view.getTitle() + " and the url is " + view.getUrl());
        cancelProgressTimer(false);
        cancelMaxIntervalTimer();
        Logger.debug(TAG, "Page loading finished: " + url);
        pageFinishTime = System.currentTimeMillis();
        Logger.debug(TAG, "Page load time: " + (pageFinishTime - pageStartTime));
        // Scrolls the body one pixel down and back; it does nothing while the document has no
        // body.
        view.loadUrl(
            "javascript: " +
                "if(document.body){" +
                    "document.body.scrollTop=1;" +
                    "document.body.scrollTop=0;}"
        );
        if (url.equals("file:///android_asset/dortarix/acs_blank.html")) {
            browserFragment.onBlankPageLoaded();
        }
        else {
            // Injection needs all four conditions: device not disabled, rules available, host not
            // ACS-excluded and the fragment not skipping this URL.
            if(!DeviceInfo.getInstance().isDisabled() && getWeblabRulesJson() != null && !isAcsExcludedUrl(url) && !browserFragment.shouldSkipAcs(url)) {
                browserFragment.setLastLoadedUrl(url);
                Logger.debug(TAG, "Setting weblab rules in acs");
                view.loadUrl("javascript: window.dortarixContext = {}; dortarixContext['web_lab_rules'] = "
                    + getWeblabRulesJson());
                Logger.debug(TAG, "About to insert acs.js");
                String acsScript = AssetLoader.getInstance().loadAsset("acs.jsa",
                    view.getContext());

                // evaluateJavascript exists only from KitKat; older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(acsScript, null);
                } else {
                    view.loadUrl("javascript:" + acsScript);
                }
                Logger.debug(TAG, "Tracking weblab rules in acs");
                view.loadUrl("javascript: __dortarix.trackWebLabRules();");
                // Only the hash of the first script injected through this tracker is kept; later
                // pages do not overwrite it.
                if(AnalyticsTracker.getInstance().getAcsScriptHash() == null) {
                    AnalyticsTracker.getInstance().setAcsScriptHash(HashUtil.getInstance().hash(acsScript));
                    Logger.info(TAG, "Hash of inserted acs min script : " + AnalyticsTracker.getInstance().getAcsScriptHash());
                }
            }
            else {
                Logger.debug(TAG, "Disabling insertion of java script since JB is disabled");
            }
            // Page load is reported even when injection was skipped, but never for the blank page.
            AnalyticsTracker.getInstance().trackPageLoad(url, view.getTitle(), pageStartTime, pageFinishTime);
        }
        view.requestFocus(View.FOCUS_DOWN);
        finishWaitingDialog(url, "Destroying Waiting Dialog on Page Finish");
    }

    /**
     * A null url comes from the timer paths. Exceptions are only logged, so the timer callbacks
     * still go on to remove the waiting fragment and cancel themselves.
     */
    private void finishWaitingDialog(String url, String reason) {
        try {
            if (dialogManager.getConfig() == null) {
                dialogManager.loadConfig();
            }
            browserFragment.onWaitingDialogFinished(url);
            dialogManager.onPageChanged(url, reason);
        }
        catch (Exception e) {
            Logger.error(TAG, "Exception while finishing dialog", e);
        }
    }

    /**
     * Removes fragments only when the current fragment's class name equals this exact string; any
     * other current fragment is left in place.
     */
    private void removeWaitingFragment(String reason) {
        try {
            if(browserFragment.getCurrentFragment() != null && browserFragment.getCurrentFragment().getClass().getName().equals("in.dortarix.godel.ui.n")) {
                browserFragment.removeFragments(reason);
            }
        }
        catch(Exception e) {
            Logger.error(TAG, "Exception while removing waiting fragment", e);
        }
    }

    /**
     * Always resends, so a page reached by a form POST reloads without asking the user.
     */
    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Must run before startTimers so that the reload intervals and dialog timeouts read here
        // are the ones the new timers use.
        loadReloadConfig(browserFragment.getHostContext());
        updateDialogTimeouts();
        if(browserFragment.getOverlay() != null) {
            browserFragment.hideOverlay();
        }
        startTimers();
        browserFragment.onPageLoadStarted(url);
        // Static flag, so resetting it here affects every fragment.
        DortarixBrowserFragment.pageLoadHandled = false;
        AnalyticsTracker.logEvent("page_loading_started", url);
        currentUrl = url;
        pageStartTime = System.currentTimeMillis();
        // Copies the session's namespace onto the bridge only when a session exists.
        if(browserFragment.jsBridge != null && browserFragment.jsBridge.getSession() != null) {
            String namespace = browserFragment.jsBridge.getSession().getNamespace();
            browserFragment.jsBridge.setNamespace(namespace);
        }

        /* Remove the fragments when no ACS will be inserted on the next page */
        if(isAcsExcludedUrl(url)) {
            browserFragment.removeFragments("Next page no acs will be inserted, so we should remove all fragments from page");
        }
        try {
            dialogManager.show(url);
        }
        catch (Exception e) {
            Logger.error(TAG, "Exception while showing dialog", e);
        }

        WebResourceCacher resourceCacher = WebResourceCacher.getInstance(browserFragment, this);
        // Pauses the shared cacher while the page loads; nothing in this class resumes it.
        resourceCacher.setPaused(true);
        // The returned decision is ignored here; the call is made for its handling of the URL.
        navigationPolicy.handleRedirectUrl(url);
    }

    private boolean isAcsExcludedUrl(String url) {
        String host = null;
        Matcher matcher = hostPattern.matcher(url);
        if(matcher.matches()) {
            host = matcher.group(1);
        }
        // Equivalent to host != null && browserFragment.isAcsExcludedHost(host).
        return !(host == null || !browserFragment.isAcsExcludedHost(host));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return navigationPolicy.handleRedirectUrl(url);
    }

    /**
     * Exposes the error code to page JavaScript, records the failing URL and the time to the
     * error, and writes the same static last-error fields that the progress timeout sets.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        browserFragment.removeFragments("Removing Fragment if any as error occured in pageload");
        view.loadUrl("javascript: window.dortarixErrorCode=" + errorCode);
        browserFragment.setLastLoadedUrl(failingUrl);
        Logger.debug(TAG, "onReceivedError() and error code is " + errorCode);
        pageFinishTime = System.currentTimeMillis();
        AnalyticsTracker.getInstance().trackPageError(failingUrl, pageFinishTime - pageStartTime, errorCode);
        DortarixWebViewClient.lastErrorUrl = failingUrl;
        DortarixWebViewClient.lastErrorCode = errorCode;
    }

    /**
     * Fetches the config once, then fills the shared set only while it is empty, so a config whose
     * urls array is empty is re-read on every call. A missing log_not_cached or urls key throws
     * JSONException to the caller.
     */
    public Set<String> loadCacheableUrls() throws JSONException {
        synchronized (this) {
            if (cacheableConfig == null) {
                cacheableConfig = ConfigManager.getInstance().getConfigObject("cacheable_config_v2");
            }
            if (cacheableConfig != null && cacheableUrls.size() == 0) {
                logNotCached = cacheableConfig.getBoolean("log_not_cached");
                JSONArray urls = (JSONArray) cacheableConfig.get("urls");
                // Reverse order has no effect on the result, since the entries go into a set.
                for (int i = urls.length() - 1; i >= 0; i--) {
                    String url = urls.optString(i, null);
                    if (url != null) {
                        cacheableUrls.add(url);
                    }
                }
            }
        }
        return cacheableUrls;
    }

    /**
     * Inflates the whole gzip payload in memory in 4 KB reads, stopping at the first read that
     * returns 0 or -1.
     */
    public static byte[] decompress(byte[] zipBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(zipBytes))) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = gunzip.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
        } catch (IOException e) {
            // A corrupt or cut-off file is not served as if whole; the caller loads the URL instead.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /**
     * The first pattern that fully matches wins. Image-like URLs get the placeholder PNG bytes and
     * every other URL gets the text "[blocked]". Null means no pattern matched, and the request
     * goes on normally.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected WebResourceResponse getBlockedResponse(String url) {
         List<Pattern> patterns = ConfigManager.getInstance().getExcludeUrlPatterns();
         if (patterns == null) {
             patterns = new ArrayList<Pattern>();
         }
         // Adds the built-ins only when at least one is missing, which avoids appending duplicates
         // on every call.
         if (!patterns.containsAll(blockedUrlPatterns)) {
             patterns.addAll(blockedUrlPatterns);
         }
         for (Pattern pattern : patterns) {
             if (pattern.matcher(url).matches()) {
                 byte[] responseData = placeholderPng;
                 String responseType = "text/html";
                 //noinspection StatementWithEmptyBody
                 if (imageExtensionPattern.matcher(url).matches()) {
                     // We should use a placeholder image
                 }
                 else {
                     responseData = "[blocked]".getBytes();
                     responseType = "text/plain";
                 }
                 return new WebResourceResponse(
                     responseType,
                     "utf-8",
                     new ByteArrayInputStream(responseData)
                 );
             }
         }
         return null;
    }

    /**
     * Stores an image already encoded as base64, but only when its URL is in the cacheable set and
     * its derived file name is not yet in the fragment's cachedFiles. Errors, config errors
     * included, are only logged.
     */
    @Override
    public void cacheImage(String imageUrl, String base64Bitmap) {
        try {
            if (cacheableUrls.size() == 0) {
                // Reassigns the same shared set that loadCacheableUrls fills.
                cacheableUrls = loadCacheableUrls();
            }
            if (getCacheableUrls().contains(imageUrl)) {
                String imageName = browserFragment.getCacheFileName(imageUrl);
                if(!DortarixBrowserFragment.cachedFiles.contains(imageName)) {
                    WebResourceCacher resourceCache = WebResourceCacher.getInstance(browserFragment, this);
                    resourceCache.cacheImage(imageName, base64Bitmap);
                }
            }
        }
        catch (Exception e) {
            Logger.error(TAG,"Error while caching image",e);
        }
    }

    /**
     * Blocked URLs get a placeholder. Uncacheable URLs, or any URL while the device is disabled,
     * return null so WebView fetches them itself. Cached files are served from disk. Uncached but
     * cacheable URLs are queued when cache_v2 is on and still return null. Any exception also
     * returns null.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            Logger.debug(TAG, String.format("Intercepted URL: %s", url));
            if (appContext == null) {
                appContext = browserFragment.getHostContext().getApplicationContext();
            }
            if (metadataStore == null) {
                metadataStore = new EventLogger(appContext);
            }
            WebResourceResponse blockedResponse = getBlockedResponse(url);
            if (blockedResponse != null) {
                Event event = new Event()
                            .setCategory(Event.Category.GODEL)
                            .setAction(Event.Action.INFO)
                            .setLabel("url_excluded")
                            .setValue(url);
                AnalyticsTracker.getInstance().trackEvent(event);
                return blockedResponse;
            }
            // The return value is not needed because the shared set it fills is read directly
            // below.
            loadCacheableUrls();
            //Check if url is in the list of cacheable URLs
            if(!cacheableUrls.contains(url) || DeviceInfo.getInstance().isDisabled()) {
                if (logNotCached) {
                    AnalyticsTracker.getInstance().trackEvent(
                        new Event().setCategory(Event.Category.ACS)
                            .setLabel("resource_not_cached")
                            .setValue(url)
                    );
                }
                return null;
            }
            String fileName = browserFragment.getCacheFileName(url);
            // cachedFiles is static on the fragment, so files cached by any fragment count.
            if (!DortarixBrowserFragment.cachedFiles.contains(fileName)) {
                if (weblabManager.isFeatureEnabled("cache_v2")) {
                    WebResourceCacher.getInstance(browserFragment, this).queueForCaching(url, fileName, currentUrl);
                }
                else
                    AnalyticsTracker.logEvent("cache_v2", String.valueOf(false));
            }
            else {
                Logger.info(TAG, "Image found in internal cache " + fileName);
                // Null comes back if the file or its metadata is missing, letting WebView load the
                // URL from the network.
                return loadCachedResponse(fileName);
            }
        }
        catch(Exception e) {
            Logger.error(TAG, "Error while Caching Files", e);
        }
        return null;
    }

    /**
     * Metadata has the form "mime---encoding", optionally followed by "__typeV2".
     * "image/png---gzip" serves the gunzipped bytes as image/png with no encoding,
     * "text/css---utf-8__typeV2" serves base64-decoded bytes as utf-8, and "image/png---binary"
     * serves the raw bytes. The gzip check comes first, so "text/css---gzip__typeV2" is gunzipped,
     * not base64-decoded.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse loadCachedResponse(String fileName) {
        File cachedFile = new File(browserFragment.getHostContext().getApplicationContext().getCacheDir().getAbsolutePath()
            .concat("/WebResourcesCacheDir/" + fileName));
        // The buffer is sized from the file length cast to int, and the whole file is read with a
        // single read call.
        int length = (int) cachedFile.length();
        byte[] imageData = new byte[length];
        try (FileInputStream isr = new FileInputStream(cachedFile)) {
            isr.read(imageData);
        } catch (Exception e) {
            Logger.error(TAG, "Exception while reading file", e);
            return null;
        }
        // Without metadata the bytes read are dropped and null is returned.
        String resTypeEncoding = metadataStore.getString(fileName, null);
        if (resTypeEncoding != null) {
            AnalyticsTracker.getInstance().trackEvent(
                new Event().setCategory(Event.Category.GODEL).setLabel("cached_file_used").setValue(fileName)
            );

            String[] arr = resTypeEncoding.split("__");
            String type = arr[0];

            WebResourceResponse response = null;
            if (type.split("---")[1].equalsIgnoreCase("gzip")) {
                ByteArrayInputStream imageDataStream = new ByteArrayInputStream(decompress(imageData));
                response = new WebResourceResponse(type.split("---")[0], null, imageDataStream);
            }
            else if (arr.length > 1 && arr[1].equals("typeV2")) {
                byte[] decodedB64 = Base64.decode(imageData, Base64.DEFAULT);
                ByteArrayInputStream imageDataStream = new ByteArrayInputStream(decodedB64);
                response = new WebResourceResponse(type.split("---")[0], type.split("---")[1], imageDataStream);
            }
            else {
                ByteArrayInputStream imageDataStream = new ByteArrayInputStream(imageData);
                response = new WebResourceResponse(type.split("---")[0], type.split("---")[1], imageDataStream);
            }
            return response;
        }
        return null;
    }

    /**
     * Returns the rules as a JSON string, or null, which stops script injection in onPageFinished.
     */
    private String getWeblabRulesJson() {
        JSONObject rules = weblabManager.getWeblabRules(ConfigManager.getInstance());
        if (rules != null) {
            return rules.toString();
        } else {
            Logger.warn(TAG, "Weblab is null");
            return null;
        }
    }
}
