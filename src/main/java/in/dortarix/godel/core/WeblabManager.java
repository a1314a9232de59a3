/*
 * Decides whether a named feature is on, using a "weblab" JSON object taken from ConfigManager's
 * config. setAttributes should run first to load the rules and create the EventLogger that stores
 * sticky answers; without it the rules are loaded lazily on first use and no sticky values are
 * kept. A rule of "1" or "0" fixes the answer, a number in between gives a random answer kept for
 * a stickiness window, and features absent from the rules are on unless they are named in a fixed
 * list. A disabled manager, or any exception while evaluating, yields false.
 */
package in.dortarix.godel.core;

import android.content.Context;

import java.security.SecureRandom;

import org.json.JSONObject;

import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.EventLogger;
import in.dortarix.godel.util.Logger;

public class WeblabManager {
    private static final String TAG = WeblabManager.class.toString();
    private static WeblabManager instance = null;

    /**
     * Stays null until setAttributes or the first evaluateFeature call loads it.
     */
    private JSONObject rules = null;
    private EventLogger storage;
    /**
     * How long a random answer is reused; setAttributes reads it from storage, defaulting to
     * 86400000 ms, which is 24 hours.
     */
    private long stickinessMillis = 0;
    /**
     * Once true, evaluateFeature returns false for every feature for the life of this instance.
     */
    private boolean disabled = false;

    public static WeblabManager getInstance() {
        synchronized (WeblabManager.class) {
            if (instance == null) {
                instance = new WeblabManager();
            }
            return instance;
        }
    }

    /**
     * Drops the shared instance so the next getInstance builds a fresh one; this object keeps its
     * own state.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * If the weblab key cannot be read, both the manager and the wider library are disabled, yet
     * storage is still created.
     */
    public void setAttributes(Context context, ConfigManager configManager) {
        try {
            Logger.logInfo(TAG, "weblab setAttributes - " + configManager);
            rules = configManager.getConfigObject("weblab");
            Logger.logDebug(TAG, "Weblab rules set to: " + rules);
        } catch (Exception e) {
            Logger.logException(TAG, "Unable to find weblab key in config", e);
            disableWeblab("WEBLAB_KEY_NOT_FOUND_IN_CONFIG");
        }
        storage = new EventLogger(context);
        stickinessMillis = storage.getLong("WEBLAB_PROBABLISTIC_STICKINESS_MILLISECONDS", 86400000L);
    }
    
    /**
     * Reads the rules without touching this instance's state; on failure it logs and returns null
     * instead of disabling anything.
     */
    public JSONObject getWeblabRules(ConfigManager configManager) {
    	JSONObject tempRules = null;
        try {
        	tempRules = configManager.getConfigObject("weblab");
        } catch (Exception e) {
            Logger.logException(TAG, "Unable to find weblab key in config", e);
        }
		return tempRules;
	}

    public void disableWeblab(String reason) {
        disabled = true;
        DeviceInfo.getInstance().disableGodel(reason);
    }

    private void logEvent(String key, String value) {
        Logger.logDebug(TAG, "Weblab event: " + key + " value: " + value);
    }

    public boolean isFeatureEnabled(String feature) {
        boolean result = evaluateFeature(feature);
        Logger.logDebug(TAG, "Weblab config value for '" + feature + "' is: " + result);
        logEvent(feature, String.valueOf(result));
        return result;
    }

    private boolean evaluateFeature(String feature) {
        boolean result = false;
        try {
            if (!disabled) {
                if (rules == null) {
                    // Lazy load; if the config or its weblab key is missing, the exception is
                    // caught below and the result stays false.
                    rules = ConfigManager.getInstance().getConfig().getJSONObject("weblab");
                }
                if (rules != null) {
                    if (!rules.has(feature)) {
                        Logger.logDebug(TAG, "Rules Json do not have feature: " + feature);
                        if (storage != null) {
                            // Sticky values are cleared whenever the answer becomes deterministic,
                            // so a later switch back to a probability draws afresh.
                            storage.clearStickyValue(feature);
                        }
                        // Features missing from the rules are enabled, except for the ones listed here.
                        if (!("zoomEnabled".equals(feature)
                                || "displayZoom".equals(feature)
                                || "uber_pbar".equals(feature)
                                || "sendSmsEvent".equals(feature)
                                || "reloadDialog".equals(feature)
                                || "location".equals(feature)
                                || "simInfo".equals(feature)
                                || "accountInfo".equals(feature)
                                || "cellInfo".equals(feature)
                                || "hardwareAcceleration".equals(feature)
                                || "global_exception_handling".equals(feature)
                                || "log_swipe".equals(feature)
                                || "log_scroll".equals(feature)
                                || "cacheImageV2".equals(feature)
                                || "cache_v2".equals(feature)
                                || "log_status_messages".equals(feature)
                                || "log_movement_detection".equals(feature)
                                || "lose_config".equals(feature)
                                || "log_typing_behaviour".equals(feature) 
                                || "hide_press_and_hold_button".equals(feature) 
                                || "on_screen_display_enabled".equals(feature) 
                        		)) {
                            result = true;
                        }
                    } else {
                        Logger.logDebug(TAG, "Checking for the value in config for: " + feature);
                        if ("1".equals(rules.getString(feature))) {
                            if (storage != null) {
                                storage.clearStickyValue(feature);
                            }
                            result = true;
                        } else if ("0".equals(rules.getString(feature))) {
                            if (storage != null) {
                                storage.clearStickyValue(feature);
                            }
                        } else {
                            // Any other value must parse as a number in 0..1; a non-numeric string
                            // makes getDouble throw, which is caught below and yields false.
                            Logger.logInfo(TAG, String.format("feature value in config for %s: %s", feature, rules.get(feature)));
                            double probability = rules.getDouble(feature);
                            if (probability < 0 || probability > 1) {
                                throw new IllegalArgumentException(String.format("The value given for the feature in the the rules map is invalid: %s", probability));
                            }
                            Boolean storedValue = null;
                            if (storage != null) {
                                storedValue = storage.getStickyValue(feature, stickinessMillis);
                            }
                            if (storedValue != null) {
                                Logger.logDebug(TAG, "Returning sticky data for feature: " + feature + " value: " + storedValue);
                                result = storedValue;
                            } else {
                                Logger.logInfo(TAG, "Computing probablistic data for feature: " + feature);
                                // nextInt(100) returns 0..99, so with probability 0.25 the 25
                                // values 0..24 pass (25 %); 0 never passes and 1 always does.
                                boolean value = ((new SecureRandom()).nextInt(100) < 100 * probability);
                                if (storage != null) {
                                    // Stored so repeated checks within stickinessMillis give this
                                    // same answer.
                                    storage.setStickyValue(feature, value);
                                }
                                Logger.logInfo(TAG, "Returning data for feature: " + feature + " value: " + value);
                                result = value;
                            }
                        }
                    }
                } else {
                    Logger.logWarning(TAG, "Weblab Json is null. Returning false for feature - " + feature);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "Exception while checking for the value in config for: " + feature, e);
        }
        return result;
    }
}
