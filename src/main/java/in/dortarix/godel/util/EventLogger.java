/*
 * Wraps the private shared-preferences file used by the SDK, holding plain strings and longs plus
 * sticky booleans stamped with their write time. Every instance opens the same file, so a value
 * written through one instance is seen through all of them. Writes use apply, which updates memory
 * at once and writes to disk in the background.
 */
package in.dortarix.godel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the SDK (shared preferences "dortarix"), shared by all instances.
 */
public class EventLogger {
    /**
     * A sticky value for feature f is stored under sticky_f, and its write time in milliseconds
     * under sticky_f_at.
     */
    private static final String STICKY_PREFIX = "sticky_";
    private final SharedPreferences preferences;

    public EventLogger(Context context) {
        preferences = context.getSharedPreferences("dortarix", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public long getLongPreference(String key, long def) {
        // Same lookup as getLong under another name.
        return getLong(key, def);
    }

    public void savePreference(String key, Long value) {
        // value must not be null, because it is unboxed to a long.
        preferences.edit().putLong(key, value).apply();
    }

    public void setStickyValue(String feature, Boolean value) {
        // Both keys go into one edit, so the value and its time are applied together.
        preferences.edit().putBoolean(STICKY_PREFIX + feature, value)
                .putLong(STICKY_PREFIX + feature + "_at", System.currentTimeMillis()).apply();
    }

    /** The stored value, or null when there is none or it is older than maxAgeMillis. */
    public Boolean getStickyValue(String feature, long maxAgeMillis) {
        // A missing time reads as 0, which makes the value look very old. With maxAgeMillis 60000,
        // a value saved 90 seconds ago gives 90000 > 60000 and so null.
        long storedAt = preferences.getLong(STICKY_PREFIX + feature + "_at", 0L);
        if (!preferences.contains(STICKY_PREFIX + feature) || System.currentTimeMillis() - storedAt > maxAgeMillis) {
            return null;
        }
        // The false default is never used here, because the key's presence was checked above.
        return preferences.getBoolean(STICKY_PREFIX + feature, false);
    }

    public void clearStickyValue(String feature) {
        // Removes both keys, so the next write starts a fresh age.
        preferences.edit().remove(STICKY_PREFIX + feature).remove(STICKY_PREFIX + feature + "_at").apply();
    }
}
