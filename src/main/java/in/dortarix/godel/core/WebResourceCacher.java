/*
 * Background thread that downloads queued web resources into the app's "WebResourcesCacheDir"
 * cache folder and records each file's content type and encoding through an EventLogger. Callers
 * queue a URL with a target file name and referer. Every two seconds the thread drains that map,
 * fetching only URLs still in the CachingWebClient's cacheable set. Before any write,
 * hasCacheSpace checks free disk space and total folder size against limits from the Weblab rules,
 * and resolveCacheFile keeps the target inside the folder. cacheImage stores a supplied image
 * string through the same checks without a download.
 */
package in.dortarix.godel.core;

import android.content.Context;
import android.os.Build;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.browser.CachingWebClient;
import in.dortarix.godel.util.EventLogger;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebResourceCacher extends Thread {
    /**
     * Created lazily by getInstance; once set, later calls return it and ignore their arguments.
     */
    private static WebResourceCacher instance = null;

    private DortarixBrowserFragment fragment;
    private String userAgent;
    private CachingWebClient webClient;
    /**
     * Key is the URL, value is {fileName, referer}; queuing the same URL again replaces its
     * parameters.
     */
    private ConcurrentHashMap<String, String[]> pendingDownloads;
    private Context context;
    private static final String TAG = WebResourceCacher.class.getCanonicalName();
    /**
     * Volatile so the polling thread sees changes made by setPaused from other threads.
     */
    private volatile boolean paused = false;
    private EventLogger metadataStore;

    WebResourceCacher(DortarixBrowserFragment fragment, CachingWebClient client){
        pendingDownloads = new ConcurrentHashMap<String, String[]>();
        this.fragment = fragment;
        webClient = client;
        context = fragment.getHostActivity().getApplicationContext();
        metadataStore = new EventLogger(context);
        // Starting in the constructor means obtaining the instance alone begins polling.
        this.start();
    }

    public static WebResourceCacher getInstance(DortarixBrowserFragment fragment, CachingWebClient client) {
        if(instance == null)
            instance = new WebResourceCacher(fragment, client);
        return instance;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void queueForCaching(String url, String fileName, String referer) {
        String[] params = {fileName, referer};
        pendingDownloads.put(url, params);
    }

    @Override
    public void run() {
        while(true) {
            try {
                Thread.sleep(2000); // wait for 2 secs

                if(!paused) {

                    // Iterating a ConcurrentHashMap tolerates concurrent puts and removes; each
                    // entry is removed after it is processed, whether or not it was actually
                    // cached.
                    for(Map.Entry<String, String[]> item : pendingDownloads.entrySet()) {
                        if(!paused) {
                            cacheResource(item.getKey(), item.getValue());
                            pendingDownloads.remove(item.getKey());
                        }
                        else {
                            // Entries not yet reached stay queued for a later pass.
                            break;
                        }
                    }
                }
                else {
                    // A pause lasts only one sleep cycle: the thread clears it itself, so
                    // setPaused(true) delays work about two seconds unless it is set again.
                    paused = false;
                }
            }catch (Exception e){
                // Catching inside the loop keeps the thread running after any failure, including
                // an interrupt during sleep.
                Logger.error(TAG, "Exception while downloading file to be cached", e);
            }
        }
    }

    public void cacheResource(String url, String[] params) {
        String fileName = params[0];
        String referer = params[1];
        // A URL that is no longer cacheable is skipped silently, yet run still removes it from the
        // queue.
        if(webClient.getCacheableUrls().contains(url))
            downloadAndCache(url, fileName, referer);
    }

    public void cacheImage(String fileName, String image) {
        try {
            if(image != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The string's own bytes are written, not decoded image data, while the metadata
                // labels them base64 PNG.
                byteArrayOutputStream.write(image.getBytes());

                File fileDir = new File(context.getCacheDir().getPath().concat("/WebResourcesCacheDir/"));
                // Throws IOException for names that resolve outside the folder; the catch below
                // logs it and nothing is written.
                File file = resolveCacheFile(fileDir, fileName);

                if(hasCacheSpace(byteArrayOutputStream, fileDir)) {
                    writeToFile(byteArrayOutputStream, file);

                    String contentType = "image/png";
                    String encoding = "base64";
                    // Stored as type, "---", encoding, plus a "__typeV2" suffix that
                    // downloadAndCache's metadata does not carry.
                    String contentStore = contentType + "---" + encoding + "__typeV2";

                    this.metadataStore.save(fileName, contentStore);

                    byteArrayOutputStream.close();
                    Logger.info(TAG, "Image caching first time " + fileName);
                }
            }
            else {
                Logger.info(TAG, "Image data null while caching image: " + fileName);
            }
        }
        catch (Exception e){
            Logger.error(TAG, "Exception while adding image to cache", e);
        }
    }

    /**
     * Uses a fresh DefaultHttpClient for each call; its connections are released in the finally
     * block.
     */
    private void downloadAndCache(String url, String fileName, String referer) {
        Logger.debug(TAG, String.format("Loading and caching %s --> %s", url, fileName));
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            if (userAgent != null)
                httpGet.setHeader("User-Agent", userAgent);
            httpGet.setHeader("Referer", referer);
            // DefaultHttpClient does not decode gzip, so stored bytes stay as received and the
            // saved Content-Encoding value records that.
            httpGet.setHeader("Accept-Encoding", "gzip");
            HttpResponse response = client.execute(httpGet);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Non-200 responses are reported to analytics with the URL and status code; nothing is
            // written.
            if (statusCode != HttpStatus.SC_OK) {
                JSONObject eventData = new JSONObject(
                        new HashMap() {{
                            put("url", url);
                            put("status_code", statusCode);
                        }});
                AnalyticsTracker.getInstance().trackEvent(new Event()
                        .setCategory(Event.Category.GODEL)
                        .setLabel("invalid_web_resource_cache")
                        .setValue(eventData.toString()));

            } else {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(byteArrayOutputStream);

                // Getting contentType
                Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
                Header contentTypeHeader = response.getFirstHeader("Content-Type");

                // Defaults apply when headers are missing, e.g. "Content-Type: text/css" with no
                // Content-Encoding stores "text/css---UTF-8".
                String encoding = "UTF-8";
                String contentType = "application/octet-stream";

                if(contentEncodingHeader != null) {
                    encoding = contentEncodingHeader.getValue();
                }
                if(contentTypeHeader != null) {
                    contentType = contentTypeHeader.getValue();
                }

                try {
                    File fileDir = new File(context.getCacheDir().getPath().concat("/WebResourcesCacheDir/"));
                    File file = resolveCacheFile(fileDir, fileName);
                    if(hasCacheSpace(byteArrayOutputStream, fileDir)) {
                        writeToFile(byteArrayOutputStream, file);

                        byteArrayOutputStream.close();
                        String contentStore = contentType + "---" + encoding;
                        this.metadataStore.save(fileName, contentStore);
                        AnalyticsTracker.getInstance().trackEvent(new Event()
                                .setCategory(Event.Category.GODEL)
                                .setLabel("file_cached")
                                .setValue(fileName));

                    } else {
                        // When space is lacking, neither the file nor its metadata is saved.
                        byteArrayOutputStream.close();
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "error while caching file", e);
                }

            }

        } catch (IOException e) {
            Logger.error(TAG, "Exception while saving file for caching", e);
        }
        catch (Exception e) {
            Logger.error(TAG, "Exception while caching file", e);
        }
        finally {
            client.getConnectionManager().shutdown();
        }
    }

    private boolean hasCacheSpace(ByteArrayOutputStream byteArrayOutputStream, File fileDir) {
        // getUsableSpace needs API 9, and these free-space checks run only above Gingerbread;
        // earlier versions apply only the folder-size limit.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            try {
                long minCacheSize = WeblabManager.getInstance().getWeblabRules(ConfigManager.getInstance())
                        .getLong("minCacheSizeAvailability");
                // Free space must cover both the payload and minCacheSizeAvailability, e.g. 5 MB
                // free, a 100 KB file and a 10 MB minimum returns false.
                if(fileDir.getUsableSpace() < byteArrayOutputStream.size())
                    return false;
                if(fileDir.getUsableSpace() < minCacheSize)
                    return false;
            }
            catch (Exception e) {
                Logger.error(TAG, "error while checking min cache size", e);
                // Any failure reading the rules counts as having no space.
                return false;
            }
        }

        try {
            File directory = new File(context.getCacheDir().getPath().concat("/WebResourcesCacheDir/"));
            long maxCacheSize = WeblabManager.getInstance().getWeblabRules(ConfigManager.getInstance())
                    .getLong("maxCacheSize");

            // Compares the size before this file is added, so one write can overshoot: max 10 MB,
            // current 9.9 MB, 2 MB file is allowed.
            if(getCacheSize(directory) > maxCacheSize)
                return false;
        }
        catch (Exception e){
            Logger.error(TAG, "error while checking max cache size", e);
            return false;
        }

        return true;
    }

    private File resolveCacheFile(File fileDir, String fileName) throws IOException {
        File file = new File(fileDir, fileName);
        // The trailing separator stops a sibling such as "WebResourcesCacheDirX" from passing the
        // prefix test; names like "../x" resolve outside and are rejected.
        String basePath = fileDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid cache file name: " + fileName);
        }
        return file;
    }

    private byte[] writeToFile(ByteArrayOutputStream baos, File file) throws IOException {
        file.createNewFile();
        byte[] fileBytes = baos.toByteArray();
        // FileOutputStream truncates an existing file, so caching the same name again overwrites
        // it.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            fOut.write(fileBytes);
        }

        return fileBytes;
    }

    public void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * Walks the tree breadth-first with a work list instead of recursion, summing length() of
     * every entry, including subdirectory entries themselves. E.g. a.txt (100 bytes) plus sub/b
     * (50 bytes) gives 150 plus sub's own length.
     */
    public long getCacheSize(final File dir) {
        if(dir == null || !dir.exists())
            return 0;
        if (!dir.isDirectory()) {
            return dir.length();
        } else {
            final List<File> dirs = new LinkedList<File>();
            dirs.add(dir);
            long result = 0;
            while (!dirs.isEmpty()) {
                final File dirCurrent = dirs.remove(0);
                if (!dirCurrent.exists()) {
                    continue;
                }
                final File[] listFiles = dirCurrent.listFiles();
                // listFiles returns null for unreadable folders; these add nothing.
                if (listFiles == null || listFiles.length == 0) {
                    continue;
                }

                for (final File child : listFiles) {
                    result += child.length();
                    if (child.isDirectory())
                        dirs.add(child);
                }
            }
            return result;
        }
    }
}
