/*
 * Callback for URLs the browser loads: onUrlLoaded for any URL, onRedirect for one matching an
 * end-URL pattern.
 */
package in.dortarix.a;

public interface RedirectListener {
    void onUrlLoaded(String url);

    void onRedirect(String url);
}
