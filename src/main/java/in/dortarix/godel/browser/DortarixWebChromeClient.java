/*
 * Routes JavaScript dialogs and console output from the WebView back into the browser fragment and
 * into analytics. Alerts are logged and scanned for user-error wording, and they are
 * auto-confirmed when the configuration says to suppress them. Confirms and prompts make the
 * fragment's navigator load a URL supplied by the current page. Console errors are tracked, and a
 * "GK is not defined" error that comes within a second of a back press makes the fragment retry
 * its load. All navigator and fragment work is posted to the activity's UI thread.
 */
package in.dortarix.godel.browser;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.core.BrowserActionTask;
import in.dortarix.godel.core.ConfigEnums;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DortarixWebChromeClient extends WebChromeClient {
    private DortarixBrowserFragment fragment;
    /**
     * Static, so every instance shares the last value reported by any WebView using this client;
     * it stays 0 until the first progress callback.
     */
    private static int progress;
    private static final String TAG = DortarixWebChromeClient.class.getName();

    public DortarixWebChromeClient(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progress = newProgress;
    }

    /**
     * Returns the latest 0 to 100 value recorded by onProgressChanged, whichever instance received
     * it.
     */
    public static int getProgress() {
        return progress;
    }

    @Override
    public boolean onJsAlert(final WebView view, String url, String message, JsResult result) {
        Logger.debug(TAG, "Javascript Alert: " + message);
        AnalyticsTracker.getInstance().logInfo("Javascript Alert: " + message);
        Event alertEvent = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO)
                .setLabel("js_alert")
                .setValue(message);
        AnalyticsTracker.getInstance().trackEvent(alertEvent);
        // Drops every run of non-letters and lowercases the rest, so matching ignores spacing,
        // punctuation and case; for example "Card number cannot be empty!" becomes
        // "cardnumbercannotbeempty", which contains "cannotbe".
        String formattedMessage = message.replaceAll("[^A-Za-z]+", "").toLowerCase();
        List<String> userErrors = new ArrayList<String>();
        userErrors.add("cannotbe");
        userErrors.add("invalid");
        boolean isUserError = false;
        for (String error : userErrors) {
            // The OR keeps the flag set once any keyword has matched, since the loop does not stop
            // early.
            isUserError = formattedMessage.contains(error) || isUserError;
        }
        if(isUserError) {
            Event userErrorEvent = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.INFO)
                    .setLabel("user_errors")
                    .setValue(message);
            AnalyticsTracker.getInstance().trackEvent(userErrorEvent);
        }
        // getActivity() is not null-checked here, so the fragment must be attached when an alert
        // arrives.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no navigator or no current page, nothing is reloaded.
                if (fragment.navigator != null && fragment.navigator.getCurrentPage() != null) {
                    String intentUrl = fragment.navigator.getCurrentPage().getUrl();
                    fragment.navigator.loadUrl(intentUrl);
                }
            }
        });

        // Returning false leaves the dialog to the WebView's default handling; returning true
        // tells it the alert was handled and no dialog is shown.
        boolean retVal = false;
        if (ConfigManager.getInstance().shouldSuppressAlert(url, message)) {
             AnalyticsTracker.logEvent("suppressing_dialog","Url: " + url + " ,Message: " + message) ;
            // When true is returned the result must be confirmed, or the page's script stays
            // blocked waiting on the dialog.
            result.confirm();
            retVal = true;
        }

        return retVal;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Both runnables are queued on the same UI thread in this order, so the
        // SET_JAVASCRIPT_TO_OPEN_WINDOWS action, tagged "onJsConfirm", runs before the navigator
        // loads the confirm URL.
        fragment.getActivity().runOnUiThread(new BrowserActionTask(fragment, ConfigEnums.UiAction.SET_JAVASCRIPT_TO_OPEN_WINDOWS, new String[]{"onJsConfirm"}));

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.navigator != null && fragment.navigator.getCurrentPage() != null) {
                    String intentUrl = fragment.navigator.getCurrentPage().getJsConfirmUrl();
                    fragment.navigator.loadUrl(intentUrl);
                }
            }
        });
        // The JsResult is not confirmed here, so the WebView's default confirm handling decides
        // the answer.
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

        // Same pattern as onJsConfirm, but the navigator loads the current page's prompt URL, and
        // no browser action is queued first.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.navigator != null && fragment.navigator.getCurrentPage() != null) {
                    String intentUrl = fragment.navigator.getCurrentPage().getJsPromptUrl();
                    fragment.navigator.loadUrl(intentUrl);
                }
            }
        });
        return false;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The one formatted string feeds the debug log, the "GK is not defined" check and the
        // analytics record.
        String message = String.format("Line: %s, Msg: %s", consoleMessage.lineNumber(), consoleMessage.message());
        // When the fragment is detached, the message is neither logged nor tracked.
        if (fragment.getActivity() != null) {
            // The debug echo depends on Logger.debugEnabled; error tracking below runs either way.
            if (Logger.debugEnabled) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Logger.logError("Godel", message);
                } else {
                    Logger.info("Godel", message);
                }
            }

            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                // This text matches the console.error raised by the catch block that
                // DortarixWebViewClient.backButtonPressed injects.
                if (message.contains("GK is not defined")) {
                    // Example: a back press recorded at 10000 ms and an error at 10800 ms gives
                    // 800, which is within 1000, so the load is retried; once the time is reset to
                    // 0 the difference is the whole clock value and no further retry fires until
                    // the next back press.
                    long backPressedTime = DeviceInfo.getInstance().getBackPressedTime();
                    // retry only if the error follows the back-button call within a second
                    if (System.currentTimeMillis() - backPressedTime <= 1000L) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.retryLoad();
                                DeviceInfo.getInstance().setBackPressedTime(0L);
                            }
                        });
                    }
                }
                Logger.error(TAG, message);
                AnalyticsTracker.getInstance().trackJsError(new Date(), message);
            }
        }
        // Returning false lets the WebView also apply its default console handling.
        return false;
    }
}
