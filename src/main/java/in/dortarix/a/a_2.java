package in.dortarix.a;

/**
 * Merchant callback of a payment: a(String) gets the end URL the browser reached, a() tells that
 * the browser closed before reaching it.
 */
public abstract class a_2 {
    public abstract void a(String endUrl);

    public abstract void a();
}
