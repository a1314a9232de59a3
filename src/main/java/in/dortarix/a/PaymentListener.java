/*
 * At most one method fires per payment, because each caller clears the stored callback before
 * calling it.
 */
package in.dortarix.a;

/**
 * Merchant callback of a payment: onEndUrlReached gets the end URL the browser reached, onClosed
 * tells that the browser closed before reaching it.
 */
public abstract class PaymentListener {
    public abstract void onEndUrlReached(String endUrl);

    public abstract void onClosed();
}
