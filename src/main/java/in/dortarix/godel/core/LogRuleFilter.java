/*
 * Decides for each analytics event whether to hash its value and whether to keep it, using
 * per-label rules from the "logging_config" config object, which is loaded on first use.
 * filterLogEvent finds the first rule key that appears inside the event label and falls back to
 * built-in defaults when no key matches. It then applies hashing and random sampling. A null
 * return means the event is dropped.
 */
package in.dortarix.godel.core;

import java.security.SecureRandom;
import java.util.Iterator;

import in.dortarix.godel.a.Event;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filters log events with the rules from the "logging_config" config entry:
 * values may be hashed and events may be sampled.
 *
 */
public class LogRuleFilter {

    private final String logTag = LogRuleFilter.class.getName();
    private static LogRuleFilter instance = null;
    /**
     * Stays null until loadLoggingConfig succeeds; while it is null, each lookup tries the config
     * again.
     */
    private JSONObject rules = null;

    /**
     * Creates the single shared instance on the first call, and the lock keeps concurrent first
     * calls from building two.
     */
    public static LogRuleFilter getInstance() {
        synchronized (WeblabManager.class) {
            if (instance == null) {
                instance = new LogRuleFilter();
            }
            return instance;
        }
    }

    private void loadLoggingConfig() {
        try {
            this.rules = ConfigManager.getInstance().getConfigObject("logging_config");
        } catch (Exception e) {
            Logger.logException(logTag, "Unable to find logging key in config", e);
        }
    }

    /**
     * Keys are matched as substrings of the label, so a key "otp" matches "otp_sent". The first
     * match in key iteration order wins.
     */
    private JSONObject findRulesForEvent(String label) {
        JSONObject rules = null;
        try {
            if (this.rules == null) {
                loadLoggingConfig();
                if (this.rules == null) {
                    // Without a config, no rule applies and filterLogEvent returns the event
                    // untouched.
                    return null;
                }
            }

            Iterator<String> it = this.rules.keys();
            while (it.hasNext()) {
                String rule = it.next();
                if (label.contains(rule)) {
                    return this.rules.getJSONObject(rule);
                }
            }
            rules = defaultRules(label);
        } catch (JSONException e) {
            Logger.logException(logTag, "Error while getting rules for event " + label, e);
        }
        return rules;
    }

    private JSONObject defaultRules(String label) {
        JSONObject rules = null;
        try {
            if (label.contains("account_info")) {
                // Labels containing "account_info" are hashed with weight 0, so they are always
                // dropped; every other label is kept unhashed.
                rules = new JSONObject().put("logHashed", true).put("value", 0.0);

            } else {
                rules = new JSONObject().put("logHashed", false).put("value", 1);
            }
        } catch (JSONException e) {
            Logger.logException(logTag, "Error while getting default rules ", e);
        }
        return rules;
    }

    // weight is the fraction of events to keep: 1 keeps all, 0 keeps none
    private boolean shouldLog(double weight) {
        if (weight == 1.0) {
            return true;
        } else if (weight != 0.0 && new SecureRandom().nextInt(100) < (100 * weight)) {
            return true;
        } else {
            return false;
        }
    }

    public Event filterLogEvent(Event event) {
        try {
            if (event.getLabel() != null) {
                JSONObject rules = findRulesForEvent(event.getLabel());
                if (rules != null) {
                    // Hashing changes the passed event in place, before sampling decides whether
                    // to keep it.
                    if (rules.optBoolean("logHashed", false) && event.getValue() != null) {
                        event.setValue(HashUtil.getInstance().hash(event.getValue()));
                    }
                    // A config rule without "value" gets weight 0, so its events are always
                    // dropped.
                    if (shouldLog(rules.optDouble("value", 0))) {
                        return event;
                    } else {
                        return null;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure drops the event.
            Logger.logException(logTag, "Error in getLogEvent ", e);
            return null;
        }
        // Reached only for events with a null label, which pass through unchanged.
        return event;
    }
}
