/*
 * Container activity that adds a DortarixBrowserFragment when first created. When it is destroyed
 * while finishing, it reports a close to the merchant, unless reaching an end URL has already
 * cleared the callback.
 */
package in.dortarix.godel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.dortarix.a.PaymentListener;

/**
 * Hosts the payment browser; Payments starts it, reaching an end URL or leaving it finishes it.
 */
public class DortarixBrowserActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the existing fragment, so
        // adding another would stack a second browser.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DortarixBrowserFragment()).commit();
        }
    }

    /** Closing before the end URL was handed over tells the merchant the payment failed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PaymentListener listener = DortarixBrowserFragment.callback;
        // isFinishing tells a real exit apart from a rotation, which destroys and recreates the
        // activity without ending the payment.
        if (isFinishing() && listener != null) {
            DortarixBrowserFragment.callback = null;
            listener.onClosed();
        }
    }
}
