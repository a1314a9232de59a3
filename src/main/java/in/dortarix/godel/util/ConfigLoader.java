/*
 * Caches the config object from ConfigManager and serves its top-level string values. The cache
 * starts empty and changes only when refresh is called.
 */
package in.dortarix.godel.util;

import in.dortarix.godel.core.ConfigManager;

import org.json.JSONObject;

/**
 * Text settings read from the top level of the current config.
 */
public class ConfigLoader {
    private static JSONObject config = new JSONObject();

    public static void refresh() {
        config = ConfigManager.getInstance().getConfig();
    }

    public static String getString(String key) {
        // Covers a null config from refresh. A missing key also gives null.
        return config == null ? null : config.optString(key, null);
    }
}
