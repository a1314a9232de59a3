/*
 * Owns at most one overlay WebView, added on top of the fragment's root view. create replaces any
 * existing overlay, show and dismiss change its visibility, and destroy detaches and frees it.
 * Navigator reaches the WebView through getView, which returns null before create and after
 * destroy.
 */
package in.dortarix.godel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.dortarix.godel.browser.PageTimingWebViewClient;

import org.json.JSONObject;

/**
 * The overlay ("uber") WebView over the payment page, loaded with uber_html.jsa.
 */
public class UberController {
    private final DortarixBrowserFragment fragment;
    private WebView view;

    UberController(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public void create(String name, JSONObject properties, String data) {
        // The previous overlay is removed first, so no more than one is ever attached.
        destroy();
        view = new WebView(fragment.getHostActivity());
        view.getSettings().setJavaScriptEnabled(true);
        PageTimingWebViewClient client = new PageTimingWebViewClient(fragment);
        view.setWebViewClient(client);
        ((ViewGroup) fragment.getView()).addView(view);
        // Reports a page start to the client directly, using a label in place of a URL, because
        // create itself loads nothing.
        client.onPageStarted(view, "load_uber_html", null);
    }

    public void show(boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden overlay takes up no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void dismiss() {
        show(false);
    }

    public void destroy() {
        // With no overlay this does nothing, which lets create call it unconditionally.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            // The view is detached before destroy, and the field is cleared so that later calls do
            // nothing.
            view.destroy();
            view = null;
        }
    }

    WebView getView() {
        return view;
    }
}
