/*
 * Refreshes config.jsa in internal storage. load skips the download while the stored file's
 * modification time is within ttlMillis; otherwise it fetches configUrl, encodes the bytes with
 * HashUtil and writes them through AssetLoader, where readFile can later decode them.
 */
package in.dortarix.godel.core;

import android.content.Context;

import in.dortarix.godel.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads the remote config.jsa into internal storage once the stored copy is older than its TTL.
 */
public class ThresholdConfig {
    private static final ThresholdConfig instance = new ThresholdConfig();
    /**
     * Off by default. When on, a download can create a missing config.jsa but never replace an
     * existing one.
     */
    private boolean ignoreNewStaticConfig = false;

    public static ThresholdConfig getInstance() {
        return instance;
    }

    public void setIgnoreNewStaticConfig(boolean ignore) {
        ignoreNewStaticConfig = ignore;
    }

    public void load(String configUrl, Context context, long ttlMillis) throws IOException {
        File stored = new File(context.getFilesDir(), "config.jsa");
        // Example: with a ttl of 3,600,000 ms, a file written 20 minutes ago skips the download,
        // and one written 61 minutes ago is fetched again.
        if (stored.exists() && System.currentTimeMillis() - stored.lastModified() < ttlMillis) {
            return;
        }
        byte[] config = HttpClientHelper.downloadFile(configUrl, new HashMap<String, String>());
        // A null download writes nothing and leaves the old file's time unchanged, so the next
        // load tries again.
        if (config != null && !(ignoreNewStaticConfig && stored.exists())) {
            AssetLoader.getInstance().writeFile("config.jsa", HashUtil.getInstance().encode(config), context);
        }
    }
}
