/*
 * Exposes this object to page JavaScript under one name on a single WebView, and turns each
 * runAction call into a BrowserActionTask posted to the fragment's activity. setNamespace must run
 * before any script can reach the bridge, and each later call replaces the earlier name. Calls
 * from JavaScript arrive off the UI thread, so runAction posts the work with runOnUiThread instead
 * of running it in place.
 */
package in.dortarix.godel.ui;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import in.dortarix.godel.core.BrowserActionTask;
import in.dortarix.godel.core.ConfigEnums;
import in.dortarix.godel.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The object page scripts reach under the session's namespace; it runs their UI actions.
 */
public class JsBridge {
    private final DortarixBrowserFragment fragment;
    private final WebView webView;
    /**
     * Its namespace is fixed at construction and does not follow the name given to setNamespace.
     */
    private final Session session = new Session("DortarixBridge");
    private String namespace;

    JsBridge(DortarixBrowserFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    public Session getSession() {
        return session;
    }

    public void setNamespace(String namespace) {
        // The old name is removed first, so only one name is ever registered. On the first call
        // the field is null and nothing is removed.
        if (this.namespace != null) {
            webView.removeJavascriptInterface(this.namespace);
        }
        this.namespace = namespace;
        webView.addJavascriptInterface(this, namespace);
    }

    /** Runs a ConfigEnums.UiAction, by name, with its arguments given as a JSON array of strings. */
    @JavascriptInterface
    public void runAction(String action, String argsJson) {
        try {
            JSONArray json = new JSONArray(argsJson);
            String[] args = new String[json.length()];
            // Items that are not strings become their string form, so the array [1,true] gives "1"
            // and "true".
            for (int i = 0; i < args.length; i++) {
                args[i] = json.optString(i, null);
            }
            FragmentActivity activity = fragment.getActivity();
            // getActivity is null once the fragment is detached, and the action is then dropped
            // without a log.
            if (activity != null) {
                activity.runOnUiThread(new BrowserActionTask(fragment, ConfigEnums.UiAction.valueOf(action), args));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // An unknown action name makes valueOf throw IllegalArgumentException, and a malformed
            // argument string throws JSONException. Either one is logged, and no task is posted.
            Logger.logException("JsBridge", "Cannot run action " + action, e);
        }
    }

    public static class Session {
        private final String namespace;

        Session(String namespace) {
            this.namespace = namespace;
        }

        public String getNamespace() {
            return namespace;
        }
    }
}
