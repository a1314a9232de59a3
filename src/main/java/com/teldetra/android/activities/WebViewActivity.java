/*
 * Shows a web page from the launching intent's data URI inside a WebView, with a header title, a
 * close button and a progress bar. A WebChromeClient feeds the bar the load percentage. A
 * ProgressWebViewClient keeps link navigation inside the same WebView and tells a PageLoadListener
 * when a page starts and finishes, which the activity uses to show and hide the bar. The header
 * reads "Demo Store" unless the intent carries a "title" extra.
 */
package com.teldetra.android.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetra.android.R;

public class WebViewActivity extends AppCompatActivity {

    private ImageView closeButton;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;

    private ProgressWebViewClient webViewClient = null;
    private Uri url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ((TextView)findViewById(R.id.tvHeader)).setText("Demo Store");

        // Below API 21 views cast no elevation shadow, so a separate shadow view is shown under
        // the toolbar instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.toolbarShadow).setVisibility(View.VISIBLE);
        }

        // Only an intent URI whose scheme contains "http", which covers both http and https, is
        // kept; otherwise url stays null and no page is loaded.
        if (getIntent().getData() != null && getIntent().getData().getScheme().contains("http"))
            url = getIntent().getData();

        // An optional "title" extra replaces the default header text set above.
        if (getIntent().hasExtra("title"))
            ((TextView)findViewById(R.id.tvHeader)).setText(getIntent().getStringExtra("title"));

        closeButton = (ImageView)findViewById(R.id.btnClose);
        webView = (WebView)findViewById(R.id.webview_layout);
        progressBar = (ContentLoadingProgressBar)findViewById(R.id.progress);

        webViewClient = new ProgressWebViewClient();

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                progressBar.setProgress(newProgress);
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);


        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (url != null) webView.loadUrl(url.toString());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set after loadUrl is called; the page callbacks arrive later on the main thread, so the
        // listener is in place when they fire.
        webViewClient.setPageLoadListener(new PageLoadListener() {
            @Override
            public void onLoadStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd() {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the page does
                // not shift when loading ends.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Forwards page start and finish events to an optional PageLoadListener and keeps every
     * navigation inside the same WebView.
     */
    private class ProgressWebViewClient extends WebViewClient {

        /**
         * Stays null until setPageLoadListener is called; both page callbacks check for null
         * before forwarding.
         */
        private PageLoadListener pageListener = null;

        public void setPageLoadListener(PageLoadListener listener) {
            this.pageListener = listener;
        }

        // force link to load in our WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView the navigation was handled here, so no other app is
            // asked to open the link.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageListener != null) {
                pageListener.onLoadStart();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageListener != null) {
                pageListener.onLoadEnd();
            }
        }
    }

    /**
     * Receives page start and end events from ProgressWebViewClient.
     */
    public interface PageLoadListener {
        void onLoadStart();
        void onLoadEnd();
    }
}
