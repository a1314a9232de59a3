/*
 * Hands the payment to the browser through static fields rather than Intent extras. start stores
 * the request and callback on DortarixBrowserFragment, installs a RedirectListener in
 * RedirectConfig, then launches DortarixBrowserActivity. A second start before the first payment
 * ends overwrites all three, so only the latest callback is told.
 */
package in.dortarix.a;

import android.app.Activity;
import android.content.Intent;

import in.dortarix.godel.ui.DortarixBrowserActivity;
import in.dortarix.godel.ui.DortarixBrowserFragment;

/**
 * Starts a payment in the SDK's browser activity.
 */
public class Payments {

    /** Sets the regexes of the merchant's end URLs; a loaded URL matching one ends the payment. */
    public static void setEndUrlPatterns(String[] endUrlPatterns) {
        RedirectConfig.redirectPatterns = endUrlPatterns;
    }

    public static void start(Activity activity, PaymentRequest request, PaymentListener callback) {
        // Set before startActivity, because the fragment's onCreate reads request as soon as it is
        // created.
        DortarixBrowserFragment.request = request;
        DortarixBrowserFragment.callback = callback;
        // Each start replaces the listener; loaded URLs need nothing, and only an end URL reports
        // back.
        RedirectConfig.redirectListener = new RedirectListener() {
            @Override
            public void onUrlLoaded(String url) {
            }

            @Override
            public void onRedirect(String url) {
                // Read and cleared before the call, so a second matching URL, or the activity's
                // onDestroy, cannot report the same payment again.
                PaymentListener listener = DortarixBrowserFragment.callback;
                DortarixBrowserFragment.callback = null;
                if (listener != null) {
                    listener.onEndUrlReached(url);
                }
            }
        };
        activity.startActivity(new Intent(activity, DortarixBrowserActivity.class));
    }
}
