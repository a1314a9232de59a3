/*
 * Loads URLs into the overlay WebView held by the fragment's uberController and records each
 * loaded URL as the current Page. Other code can read that page for its confirm and prompt
 * targets.
 */
package in.dortarix.godel.ui;

import android.webkit.WebView;

/**
 * Moves the overlay ("uber") view between pages and remembers the page it shows.
 */
public class Navigator {
    private final DortarixBrowserFragment fragment;
    private Page currentPage;

    Navigator(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public void loadUrl(String url) {
        WebView view = fragment.uberController.getView();
        // A null URL, or an overlay that is not created or has been destroyed, leaves both
        // currentPage and the WebView unchanged. currentPage changes only when a load is actually
        // issued.
        if (url != null && view != null) {
            currentPage = new Page(url);
            view.loadUrl(url);
        }
    }

    /** A page of the overlay, with the pages to go to on a JS confirm or prompt (none by default). */
    public static class Page {
        private final String url;

        Page(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getJsConfirmUrl() {
            return null;
        }

        public String getJsPromptUrl() {
            return null;
        }
    }
}
