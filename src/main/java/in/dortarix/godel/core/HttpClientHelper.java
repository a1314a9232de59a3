/*
 * Sends the library's HTTP requests through two pooled Apache HttpClient instances built at class
 * load: a default client with 10 s connect and 30 s read timeouts for GETs, and a short-timeout
 * client that every POST uses and whose parameters each POST replaces. fetchBytes, the POST
 * methods and downloads answered with 200 hand the response to processResponse, which returns the
 * body bytes (gunzipped when marked gzip) or throws HttpStatusException for non-2xx codes. An
 * X-Ignore-If-Threshold_Reached response header is parsed as a boolean and stored in
 * ThresholdConfig for downloads or ConfigManager for POSTs, and successful downloads report their
 * time and size to AnalyticsTracker.
 */
package in.dortarix.godel.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.util.AssetLoader;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;

public class HttpClientHelper {
    /**
     * Used by downloadFile and executeRequest; rebuilt whenever initClients runs.
     */
    private static DefaultHttpClient defaultClient;
    /**
     * Shared by followRedirect and executePost; its parameters are swapped in place by
     * setClientParams, so a POST's timeout choice stays in force for later requests on this
     * client.
     */
    private static DefaultHttpClient shortTimeoutClient;
    private static final String TAG = HttpClientHelper.class.getName();

    static {
        // Builds both clients once when the class loads, so every static method can assume they
        // exist.
        initClients();
    }

    /**
     * Registers https on port 443 with the browser-compatible hostname verifier and plain http on
     * port 80. The thread-safe connection manager lets one client instance serve concurrent
     * callers from a shared pool.
     */
    private static DefaultHttpClient createClient(HttpParams params) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(connectionManager, params);
    }

    /**
     * Public so callers can rebuild both clients, which also discards any parameters
     * setClientParams installed earlier.
     */
    public static void initClients() {
        Logger.logDebug(TAG, "Default http client");
        HttpParams defaultParams = new BasicHttpParams(); //Set default http params
        HttpProtocolParams.setContentCharset(defaultParams, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(defaultParams, 10000); // Timeout in milliseconds
        HttpConnectionParams.setSoTimeout(defaultParams, 30000); // Timeout in Milliseconds as well.
        defaultClient = createClient(defaultParams);

        HttpParams shortTimeoutParams = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(shortTimeoutParams, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(shortTimeoutParams, 5000);
        HttpConnectionParams.setSoTimeout(shortTimeoutParams, 10000);
        shortTimeoutClient = createClient(shortTimeoutParams);
    }

    /**
     * Replaces the whole parameter set of the short-timeout client rather than merging, so any
     * value missing from params is no longer set on that client.
     */
    public static void setClientParams(HttpParams params) {
        if (shortTimeoutClient != null) {
            shortTimeoutClient.setParams(params);
        }
    }

    /**
     * Issues a HEAD on the short-timeout client and ignores the response; any exception is logged
     * and swallowed, so callers learn nothing about success.
     */
    public static void followRedirect(String url) {
        HttpHead httpHead = new HttpHead(url);
        httpHead.setHeader("Connection", "Keep-Alive");
        try {
            shortTimeoutClient.execute(httpHead);
        } catch (Exception ex) {
            Log.e(TAG, "Error while opening a connection for redirection", ex);
        }
    }

    /**
     * Routes through executeRequest, so I/O failures surface as RuntimeException and non-2xx codes
     * as HttpStatusException.
     */
    public static byte[] fetchBytes(String url) {
        return executeRequest(new HttpGet(url));
    }

    public static byte[] downloadFile(String url, Map<String, String> queryParams) throws IOException {
        HttpGet get = new HttpGet();
        // Each map entry is sent as a request header, not appended to the URL.
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            get.setHeader(entry.getKey(), entry.getValue());
            Logger.logInfo(TAG, "Appending query parameters: " + entry.getKey() + " - " + entry.getValue());
        }
        get.setURI(URI.create(url));
        // The elapsed time is measured from here to the arrival of the response headers; the body
        // is read later in processResponse, so its transfer time is not included.
        long startTime = System.currentTimeMillis();
        Logger.logInfo(TAG, "Executing Get for Url - [" + url + "] at [" + System.currentTimeMillis() + "]");
        HttpResponse response = defaultClient.execute(get);
        byte[] responseBytes = null;
        if (response != null) {
            Header ignoreNewStaticHeader = response.getFirstHeader("X-Ignore-If-Threshold_Reached");
            if (ignoreNewStaticHeader != null) {
                AnalyticsTracker.logEvent("ignore_new_static_config_if_threshold_reached", ignoreNewStaticHeader.getValue());
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // header value stores false.
                ThresholdConfig.getInstance().setIgnoreNewStaticConfig(Boolean.parseBoolean(ignoreNewStaticHeader.getValue()));
            }
            // Takes the text after the last slash, e.g. ".../conf/app.zip" gives "app.zip"; a URL
            // with no slash gives the whole URL, since lastIndexOf returns -1 and -1 + 1 is 0.
            String filename = url.substring(url.lastIndexOf("/") + 1);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                long endTime = System.currentTimeMillis();
                Logger.logInfo(TAG, "Completed Get for Url - [" + url + "] at [" + System.currentTimeMillis() + "]");
                // getContentLength reports -1 when the server sends no length, and that -1 is what
                // gets logged and tracked.
                Logger.logInfo(TAG, "Time Elapsed for Url - [" + url + "] at [" + (endTime - startTime) + "] size - [" + response.getEntity().getContentLength() + "]");
                AnalyticsTracker.getInstance().trackEvent(new Event().setAction(Event.Action.INFO).setCategory(Event.Category.GODEL).setLabel("file_download_time_" + filename).setValue(String.valueOf(endTime - startTime)));
                AnalyticsTracker.getInstance().trackEvent(new Event().setAction(Event.Action.INFO).setCategory(Event.Category.GODEL).setLabel("file_download_size_" + filename).setValue(String.valueOf(response.getEntity().getContentLength())));
                responseBytes = processResponse(get, response);
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                AnalyticsTracker.getInstance().trackEvent(new Event().setAction(Event.Action.INFO).setCategory(Event.Category.GODEL).setLabel("file_not_modified").setValue(filename));
            } else {
                Logger.logError(TAG, "Error While Downloading. Response Code:  " + response.getStatusLine().getStatusCode());
                // Draining the body frees the pooled connection; this branch also returns null
                // rather than throwing.
                EntityUtils.consume(response.getEntity());
            }
        }
        return responseBytes;
    }

    /**
     * Any status outside 2xx throws HttpStatusException, after its body is consumed so the
     * connection goes back to the pool. The body is gunzipped here only when
     * Content-Encoding is exactly "gzip", which is case-sensitive. Otherwise the raw bytes are
     * returned.
     */
    private static byte[] processResponse(HttpRequestBase request, HttpResponse response) throws IOException {
        byte[] responseBytes = null;
        try {
            if (isSuccessful(response)) {
                Header contentEncoding = response.getEntity().getContentEncoding();
                if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                    Logger.logDebug(TAG, "GZIP Header Present");
                    GZIPInputStream is = null;
                    ByteArrayOutputStream os = null;
                    try {
                        is = new GZIPInputStream(response.getEntity().getContent());
                        byte[] buffer = new byte[1024]; // Adjust if you want
                        int bytesRead = 0;
                        os = new ByteArrayOutputStream();
                        // read returns -1 only at end of stream, so the loop copies every
                        // decompressed chunk until then.
                        while ((bytesRead = is.read(buffer)) >= 0) {
                            os.write(buffer, 0, bytesRead);
                        }
                        responseBytes = os.toByteArray();
                    } finally {
                        if (is != null) {
                            Logger.logDebug(TAG, "CLOSING GZIP STREAM");
                            is.close();
                        }
                    }
                } else {
                    responseBytes = EntityUtils.toByteArray(response.getEntity());
                }
            } else {
                EntityUtils.consume(response.getEntity());
                throw new HttpStatusException(request, response);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e.getMessage());
        }
        return responseBytes;
    }

    /**
     * Runs on the default client and advertises gzip so processResponse can decompress. Any
     * IOException becomes a RuntimeException carrying only the message, without the original
     * cause.
     */
    private static byte[] executeRequest(HttpRequestBase request) {
        Logger.logInfo(TAG, "Executing " + request.getMethod() + " " + request.getURI());
        try {
            request.setHeader("Accept-Encoding", "gzip");
            HttpResponse response = defaultClient.execute(request);
            Logger.logInfo(TAG, "Got response for " + request.getURI() + ", response code " + response.getStatusLine().getStatusCode());
            return processResponse(request, response);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Builds a URL-encoded form from the map (null values dropped), passes those bytes through
     * AssetLoader.compress and posts them as the body. Encoding failures become RuntimeException
     * before any request is made.
     */
    public static byte[] postEncrypted(String url, Map data, boolean useShortTimeout) throws RuntimeException {
        HttpPost post = new HttpPost(url);
        try {
            byte[] dataByteArray = EntityUtils.toByteArray(new UrlEncodedFormEntity(toNameValuePairs(data)));
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(AssetLoader.compress(dataByteArray));
            post.setEntity(byteArrayEntity);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        return executePost(post, useShortTimeout);
    }

    /**
     * Always executes on the short-timeout client. With useShortTimeout the 5 s connect and 10 s
     * read limits are installed; otherwise only the charset is set, so this code sets no timeouts
     * and the library defaults apply. Either way the new parameters remain on the shared client
     * afterwards. IOExceptions are wrapped with their cause kept.
     */
    private static byte[] executePost(HttpRequestBase request, boolean useShortTimeout) throws RuntimeException {
        Logger.logInfo(TAG, "Executing " + request.getMethod() + " " + request.getURI());
        try {
            request.setHeader("Accept-Encoding", "gzip");
            request.setHeader("Connection", "Keep-Alive");
            request.setHeader("Content-Type", "application/gzip");
            if (useShortTimeout) {
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                HttpConnectionParams.setConnectionTimeout(params, 5000); // Timeout in milliseconds
                HttpConnectionParams.setSoTimeout(params, 10000);
                setClientParams(params);
            } else {
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                setClientParams(params);
            }
            HttpResponse response = shortTimeoutClient.execute(request);
            if (response != null) {
                Header ignoreDynamicHeader = response.getFirstHeader("X-Ignore-If-Threshold_Reached");
                if (ignoreDynamicHeader != null) {
                    AnalyticsTracker.logEvent("ignore_dynamic_config_if_threshold_reached", ignoreDynamicHeader.getValue());
                    // Parsed the same way as in downloadFile: only "true" in any letter case
                    // stores true.
                    ConfigManager.getInstance().setPreserveDynamicConfig(Boolean.parseBoolean(ignoreDynamicHeader.getValue()));
                }
            }
            Logger.logInfo(TAG, "Got response for " + request.getURI() + ", response code " + response.getStatusLine().getStatusCode());
            return processResponse(request, response);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts 200 to 299, e.g. 204 passes while 304 and 404 do not.
     */
    private static boolean isSuccessful(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Keys and values are converted with toString; entries whose value is null are skipped
     * entirely. The capacity of 2 is only an initial size, and the list grows as needed.
     */
    private static List<NameValuePair> toNameValuePairs(Map data) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        for (Object key : data.keySet()) {
            if (data.get(key) != null) {
                nameValuePairs.add(new BasicNameValuePair(key.toString(), data.get(key).toString()));
            }
        }
        return nameValuePairs;
    }

    /**
     * Encrypts the UTF-8 bytes of data through HashUtil and posts them on the default client via
     * executeRequest. The response body is read and discarded, but a non-2xx status still throws
     * HttpStatusException.
     */
    public static void postEncryptedData(String url, String data) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/x-godel-gzip-encrypted");
        byte[] dataByteArray = HashUtil.getInstance().encrypt(data.getBytes("UTF-8"));
        HttpEntity entity = new ByteArrayEntity(dataByteArray);
        post.setEntity(entity);
        executeRequest(post);
    }

    /**
     * Unchecked, so it passes through the methods that declare only IOException. Its message has
     * the form "<uri> returned <code>".
     */
    public static class HttpStatusException extends RuntimeException {
        private final HttpResponse response;
        private final HttpRequestBase request;

        public HttpStatusException(HttpRequestBase request, HttpResponse response) {
            super(request.getURI() + " returned " + response.getStatusLine().getStatusCode());
            this.response = response;
            this.request = request;
        }
    }
}
