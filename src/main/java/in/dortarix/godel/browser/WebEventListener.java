/*
 * Declares the WebView callbacks that CachingWebClient implements, plus cacheImage for storing a
 * base64-encoded image under its URL. The callback signatures match the same-named WebViewClient
 * methods, so implementations receive exactly the arguments WebView supplies.
 */
package in.dortarix.godel.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebEventListener {
    void cacheImage(String imageUrl, String base64Bitmap);
    WebResourceResponse shouldInterceptRequest(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    boolean shouldOverrideUrlLoading(WebView view, String url);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onFormResubmission(WebView webView, Message dontResend, Message resend);
    void onPageFinished(WebView view, String url);
    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError);
}
