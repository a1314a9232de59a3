/*
 * Runs a payment in one WebView. onCreate reads the static request set by Payments, passes its
 * client id to config and analytics, records the cached web files and asks ConfigManager to renew
 * its info. onCreateView builds the WebView, its clients, the JS bridge, the navigator and the
 * overlay controller, then posts the request's data to the gateway. Helper classes call back into
 * the public methods to track page state, show reload and cancel dialogs, swap a single helper
 * fragment over the page and move the keyboard. The request, callback, cache list and reload
 * dialog live in static fields.
 */
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import in.dortarix.a.PaymentListener;
import in.dortarix.a.PaymentRequest;
import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.browser.CachingWebClient;
import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.core.WeblabManager;
import in.dortarix.godel.ui.dialog.DialogType;
import in.dortarix.godel.ui.dialog.SecureInfoDialog;
import in.dortarix.godel.ui.dialog.WaitingDialogManager;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * The payment browser: a WebView that posts the request's payload to the gateway's start URL and
 * runs the pages until a merchant end URL is reached (DortarixWebViewClient hands it to the
 * merchant and finishes the activity).
 */
public class DortarixBrowserFragment extends Fragment {
    private static final String TAG = DortarixBrowserFragment.class.getName();
    /**
     * An android_asset file URL is served from the app's bundled assets, so this page loads
     * without the network.
     */
    private static final String BLANK_PAGE = "file:///android_asset/dortarix/acs_blank.html";

    /** The payment being made and its merchant callback, set by Payments before it starts the activity. */
    public static PaymentRequest request;
    /**
     * Cleared by whichever reports the outcome first, the redirect listener or the activity's
     * onDestroy; null means the merchant has already been told.
     */
    public static PaymentListener callback;
    public static boolean pageLoadHandled = false;
    /** Names of the files in the WebResourcesCacheDir cache. */
    public static Set<String> cachedFiles = new HashSet<String>();
    /**
     * Static so that the static dismissReloadDialog can reach it. At most one is kept, because
     * showReloadDialog dismisses the previous one first.
     */
    private static AlertDialog reloadDialog;

    /**
     * These three are created in onCreateView and are null before it runs.
     */
    public Navigator navigator;
    public UberController uberController;
    public JsBridge jsBridge;

    private FrameLayout root;
    private WebView webView;
    private DortarixWebViewClient webViewClient;
    /**
     * The single helper fragment shown over the page, or null when none is shown.
     */
    private BaseFragment currentFragment;
    private String currentUrl;
    private String lastLoadedUrl;
    /**
     * pageLoaded tracks only the current page. firstPageLoaded turns true on the first finished
     * load and never resets.
     */
    private boolean pageLoaded = false;
    private boolean firstPageLoaded = false;

    /** Prepares the SDK's analytics and stored config before a payment starts. */
    public static void initialize(Context context) {
        // The singletons get the application context, so they keep no reference to a short-lived
        // activity.
        Context appContext = context.getApplicationContext();
        AnalyticsTracker.getInstance().setContext(appContext);
        ConfigManager.getInstance().loadStaticConfig(appContext);
    }

    /** The gateway's start URL: system property dortarix.gateway.url. */
    public static String getGatewayUrl() {
        // Falls back to the default URL when the property is unset; the analytics and config URLs
        // are derived from the same value.
        return System.getProperty("dortarix.gateway.url", "https://api.shop.example/gateway/start");
    }

    public static String getAnalyticsUrl() {
        // resolve replaces the last path segment, so a path /gateway/start becomes
        // /gateway/analytics on the same host.
        return URI.create(getGatewayUrl()).resolve("analytics").toString();
    }

    public static String getConfigUrl() {
        // In the same way, /gateway/start becomes /gateway/config.jsa, the file ThresholdConfig
        // fetches.
        return URI.create(getGatewayUrl()).resolve("config.jsa").toString();
    }

    /** The device's first non-loopback IPv4 address, or null. */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are checked in the order the system lists them, and
            // the first match wins; IPv6 addresses are always skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.error(TAG, "Cannot list network interfaces", e);
        }
        return null;
    }

    public static void dismissReloadDialog() {
        // Does nothing when no dialog is kept. Clearing the field stops a later call from
        // dismissing the same dialog twice.
        if (reloadDialog != null) {
            reloadDialog.dismiss();
            reloadDialog = null;
        }
    }

    /** This browser applies no dynamic config. */
    public static boolean isDynamicConfigApplied() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context appContext = getActivity().getApplicationContext();
        // Payments.start must have set request; a null request makes this line throw. The request
        // is read again on every creation, including recreation.
        String clientId = request.getClientId();
        ConfigManager.getInstance().setClientId(clientId);
        AnalyticsTracker.getInstance().setClientId(clientId);
        // mkdirs makes sure the directory exists before list, which returns null for a missing
        // directory and would break Arrays.asList.
        File cacheDir = new File(appContext.getCacheDir(), "WebResourcesCacheDir");
        cacheDir.mkdirs();
        // The set is static, so names recorded for earlier payments stay and duplicates collapse.
        cachedFiles.addAll(Arrays.asList(cacheDir.list()));
        // The Runnable applies the weblab attributes, waiting-dialog config and analytics
        // intervals that depend on the renewed config info.
        ConfigManager.getInstance().renewInfo(false, clientId, appContext, new Runnable() {
            @Override
            public void run() {
                WeblabManager.getInstance().setAttributes(appContext, ConfigManager.getInstance());
                WaitingDialogManager.getInstance(DortarixBrowserFragment.this).loadConfig();
                AnalyticsTracker.getInstance().updateIntervals();
            }
        }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A FrameLayout root lets helper fragments be added on top of the WebView through the
        // child fragment manager.
        root = new FrameLayout(getActivity());
        // Child fragment transactions need a container id, and a view built in code has none until
        // one is generated.
        root.setId(View.generateViewId());
        webView = new WebView(getActivity());
        root.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The new client is not kept here, yet the next line expects webViewClient to be set;
        // setWebViewClient is the only shown writer of that field.
        new DortarixWebViewClient(webView, this);
        // CachingWebClient becomes the client's delegate and also gets the client itself.
        webViewClient.setDelegate(new CachingWebClient(webView, this, webViewClient));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new DortarixWebChromeClient(this));
        jsBridge = new JsBridge(this, webView);
        // The bridge takes its namespace from its own session.
        jsBridge.setNamespace(jsBridge.getSession().getNamespace());
        navigator = new Navigator(this);
        uberController = new UberController(this);
        SecureInfoDialog.reinitialize(this);
        // Runs last, so the WebView starts loading only once its clients, bridge, navigator and
        // controller are in place.
        loadFirstPage(false);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Dialogs and the overlay are torn down before webView.destroy and before super, while the
        // views still exist.
        WaitingDialogManager.getInstance(this).destroyPending();
        SecureInfoDialog.getInstance(this).dismiss();
        dismissReloadDialog();
        uberController.destroy();
        webView.destroy();
        super.onDestroyView();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    /**
     * getHostContext returns the activity and this returns getContext; both give null while the
     * fragment is detached.
     */
    public Context getFragmentContext() {
        return getContext();
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(DortarixWebViewClient client) {
        webViewClient = client;
    }

    /** Posts the request's payload to the gateway's start URL. */
    public void loadFirstPage(boolean isRetry) {
        // The retry flag is logged as the text true or false; the same POST is sent either way.
        AnalyticsTracker.logEvent("load_first_page", String.valueOf(isRetry));
        // WebView.postUrl sends the bytes as an application/x-www-form-urlencoded POST body to the
        // start URL.
        webView.postUrl(getGatewayUrl(), request.getPostData().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts params, form-encoded, to url. */
    public void postUrl(String url, JSONObject params) {
        StringBuilder body = new StringBuilder();
        try {
            // Keys follow JSONObject's iteration order. Example: a = 1 2 and b = x&y give
            // a=1+2&b=x%26y, since URLEncoder turns spaces into plus signs.
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        webView.postUrl(url, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void retryLoad() {
        reload();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void putAnalyticsInt(String key, int value) {
        // The int is logged as its decimal text under the given key.
        AnalyticsTracker.logEvent(key, String.valueOf(value));
    }

    public void recordMilestone(String milestone) {
        // The milestone is logged with the current time in epoch milliseconds as its value.
        AnalyticsTracker.logEvent(milestone, String.valueOf(System.currentTimeMillis()));
    }

    public void onPageStart(String url) {
        onPageLoadStarted(url);
    }

    /**
     * Only pageLoaded is cleared; firstPageLoaded stays as it was.
     */
    public void onPageLoadStarted(String url) {
        currentUrl = url;
        pageLoaded = false;
    }

    public void onPageLoaded(String url) {
        currentUrl = url;
        setPageLoaded(true);
    }

    public void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
        // Once true, firstPageLoaded stays true even if a later call passes false.
        firstPageLoaded = firstPageLoaded || loaded;
    }

    public void onPageLoadTimeout() {
        showReloadDialog();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setLastLoadedUrl(String url) {
        lastLoadedUrl = url;
    }

    /** Cancelling loads the blank page; once it has loaded the browser closes. */
    public void cancelCurrentTransaction(String reason) {
        Logger.info(TAG, "Cancelling transaction: " + reason);
        // The merchant is not told here: onBlankPageLoaded finishes the activity, and its
        // onDestroy then calls onClosed if the callback is still set.
        loadUrl(BLANK_PAGE);
    }

    public void onBlankPageLoaded() {
        // getActivity is null once the fragment is detached, so this must run while the fragment
        // is attached.
        getActivity().finish();
    }

    public void onWaitingDialogFinished(String url) {
        AnalyticsTracker.logEvent("waiting_dialog_finished", url);
    }

    public void onDefaultDialogSelected() {
        AnalyticsTracker.logEvent("waiting_dialog", "default");
    }

    /** No host has its own SSL whitelist rule beyond DortarixWebViewClient's domains. */
    public String getSslWhitelistRegex() {
        return null;
    }

    /** Every page gets the ACS script, unless its host is excluded. */
    public boolean shouldSkipAcs(String url) {
        return false;
    }

    public boolean isAcsExcludedHost(String host) {
        return false;
    }

    /** The gateway's own host. */
    public boolean isManagedDomain(String host) {
        // Only an exact host match counts: subdomains of the gateway host and a null host are not
        // managed.
        return host != null && host.equals(URI.create(getGatewayUrl()).getHost());
    }

    public boolean isExcludedDomain(String host) {
        return false;
    }

    public String getCacheFileName(String url) {
        // The name is a hash of the whole URL, so URLs that differ only in their query string get
        // different cache files.
        return HashUtil.getInstance().hash(url);
    }

    public void checkFeaturesForDisableFlag() {
        // Checked against WeblabManager's current attributes, which the renewal callback in
        // onCreate sets.
        if (!WeblabManager.getInstance().isFeatureEnabled("godel")) {
            DeviceInfo.getInstance().disableGodel("godel feature disabled");
        }
    }

    /** The request carries no merchant branding, so the generic waiting dialog is used. */
    public boolean isBrandingEnabled() {
        return false;
    }

    public String getBrandingVersion() {
        // Both are null because branding is off.
        return null;
    }

    public DialogType getBrandingObject() {
        return null;
    }

    public boolean isDialogEnabled() {
        return true;
    }

    /**
     * This and isPastStartPage both report whether any page has finished loading.
     */
    public boolean isStartDialogShown() {
        return firstPageLoaded;
    }

    public boolean isPastStartPage() {
        return firstPageLoaded;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment getVisibleFragment() {
        // Gives null for a fragment that is added but not visible yet, or no longer visible.
        return currentFragment != null && currentFragment.isVisible() ? currentFragment : null;
    }

    private void showFragment(BaseFragment fragment) {
        // Only one helper fragment is kept, so the previous one is removed first.
        removeFragments("showing " + fragment.getClass().getSimpleName());
        currentFragment = fragment;
        // commitAllowingStateLoss lets this run after onSaveInstanceState, but the change may then
        // be lost on a state restore; removeFragments commits the same way.
        getChildFragmentManager().beginTransaction().add(root.getId(), fragment).commitAllowingStateLoss();
    }

    public void removeFragments(String reason) {
        if (currentFragment != null) {
            Logger.debug(TAG, "Removing " + currentFragment.getClass().getSimpleName() + ": " + reason);
            getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }
    }

    /** Removes the shown helper fragment if its class's simple name is name. */
    public void removeFragment(String name) {
        // Exact, case-sensitive match on the simple class name; any other name does nothing.
        if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(name)) {
            removeFragments("remove " + name);
        }
    }

    public void showWaitingFragment() {
        showFragment(new n());
    }

    public void resetOtpFragmentToWaitingState() {
        showWaitingFragment();
    }

    public void hideAssistanceFragment() {
        removeFragments("hide assistance");
    }

    public View getOverlay() {
        WebView overlay = uberController.getView();
        // Only a visible overlay counts; a hidden or missing one gives null.
        return overlay != null && overlay.getVisibility() == View.VISIBLE ? overlay : null;
    }

    public View getActiveOverlay() {
        return getOverlay();
    }

    public void hideOverlay() {
        uberController.dismiss();
    }

    public void sendDataToAcs(String script, boolean fromUber) {
        // Runs the script in the main page through a javascript: URL; fromUber does not change
        // where it runs.
        webView.loadUrl("javascript:" + script);
    }

    public void sendDataToUber(String script) {
        // Does nothing when the controller has no view.
        if (uberController.getView() != null) {
            uberController.getView().loadUrl("javascript:" + script);
        }
    }

    public void showRetryOptions() {
        showReloadDialog();
    }

    public void showReloadDialog() {
        // Dismissing first keeps only one reload dialog open and keeps the static field pointing
        // at the one on screen.
        dismissReloadDialog();
        reloadDialog = new AlertDialog.Builder(getActivity())
                .setMessage("This page is taking longer than usual to load.")
                .setPositiveButton("Reload", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                })
                .setNegativeButton("Cancel payment", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling goes through the blank page, so the merchant learns of it
                        // through onClosed when the activity finishes.
                        cancelCurrentTransaction("reload_dialog");
                    }
                })
                .show();
    }

    public void showCancelTransactionDialog() {
        // This dialog is not kept in a field, so dismissReloadDialog does not close it.
        new AlertDialog.Builder(getActivity())
                .setMessage("Cancel this payment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCurrentTransaction("user");
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public void showCustomHelpDialog(String title, String message) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void setKeyboardShown(boolean shown) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it. Hiding uses the WebView's window
        // token, so it closes the keyboard for that window whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shown) {
            // The WebView takes focus first, because showSoftInput acts on a focused view.
            webView.requestFocus();
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    public void requestKeyboardShow(String field) {
        setKeyboardShown(true);
    }

    public void requestNumericKeyboardShow(String field) {
        setKeyboardShown(true);
    }

    public void requestPasswordKeyboardShow(String field) {
        setKeyboardShown(true);
    }

    public void requestPhoneKeyboardShow(String field) {
        setKeyboardShown(true);
    }

    public void requestKeyboardHide(String field) {
        setKeyboardShown(false);
    }

    public void setJavascriptToOpenWindows(boolean allowed) {
        // When true, page scripts can call window.open without waiting for a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(allowed);
    }

    public void shareContent(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title asks the user to pick the sharing app each time.
        startActivity(Intent.createChooser(share, null));
    }

    public void sendSms(String number, String text) {
        // Opens an SMS compose screen addressed to number, with the text prefilled through the
        // sms_body extra.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", text));
    }

    // This build of the SDK has no OTP, password or net-banking helper fragments: their actions
    // are only logged.
    private void logUnavailable(String action) {
        Logger.info(TAG, "No helper for " + action);
    }

    public void showOtpFragment() {
        logUnavailable("showOtpFragment");
    }

    public void showAcsOptions() {
        logUnavailable("showAcsOptions");
    }

    public void showPasswordHelperFragment() {
        logUnavailable("showPasswordHelperFragment");
    }

    public void showGenericPasswordFragment() {
        logUnavailable("showGenericPasswordFragment");
    }

    public void showNetbankingDefaultFragment() {
        logUnavailable("showNetbankingDefaultFragment");
    }

    public void showNetbankingCustomerIdFragment(String customerId) {
        logUnavailable("showNetbankingCustomerIdFragment");
    }

    public void disableOtpOption() {
        logUnavailable("disableOtpOption");
    }

    public void disablePasswordOption() {
        logUnavailable("disablePasswordOption");
    }

    public void setPasswordValue(String value) {
        logUnavailable("setPasswordValue");
    }

    public void hidePasswordHelper() {
        logUnavailable("hidePasswordHelper");
    }

    public void changeNextActionText(String text) {
        logUnavailable("changeNextActionText");
    }

    public void setCustomerIdCheckboxState(boolean checked) {
        logUnavailable("setCustomerIdCheckboxState");
    }

    public void hideBlur() {
        logUnavailable("hideBlur");
    }
}
