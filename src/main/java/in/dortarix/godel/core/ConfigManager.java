/*
 * Holds one process-wide JSON config and derives logging lists, keyboard flags, alert-suppression
 * rules, URL exclusions and PI overrides from it. renewInfo fetches the config script in the
 * background, either from local assets or through ThresholdConfig. On the main thread it rereads
 * config.jsa and passes it to renewWithJs, which prepends client, device and session variables,
 * calls the script's getConfigString, and installs the JSON result. That result is also written to
 * config.gen.jsa for loadStaticConfig and for fallback. updateDynamicConfig can then replace the
 * config with the output of a second script that receives the current config. The white list,
 * black list and suppress patterns are cached on first successful use, and setConfig does not
 * clear them.
 */
package in.dortarix.godel.core;

import android.content.Context;
import android.os.AsyncTask;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.js.JsEvaluator;
import in.dortarix.godel.js.api.JsEvalCallback;
import in.dortarix.godel.js.api.JsEvaluatorBase;
import in.dortarix.godel.util.ConfigLoader;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.EventLogger;
import in.dortarix.godel.util.HashUtil;
import in.dortarix.godel.util.JsonUtil;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Read once when the class loads and again in loadStaticConfig. renewInfo's remote path uses
     * whatever value it holds at that moment.
     */
    private static String configUrl = DortarixBrowserFragment.getConfigUrl();
    private static final String TAG = ConfigManager.class.toString();
    private static ConfigManager instance;
    private JSONObject config = new JSONObject();
    private JSONArray whiteList = null;
    private JSONArray blackList = null;
    /**
     * A value of -1 means no level has been seen yet, so the first read of any other level records
     * a log_level_set event.
     */
    private int logLevel = -1;
    /**
     * When true, updateDynamicConfig returns early once the fragment reports that a dynamic config
     * is already applied.
     */
    private boolean preserveDynamicConfig = false;
    private String clientId;
    /**
     * Stays null until renewInfo creates it. The TTL lookups and storeConfigAsPreference read from
     * it.
     */
    private EventLogger preferences;

    /**
     * Maps a URL pattern to an alert-text pattern. Pattern uses identity equality, so two entries
     * with the same URL regex stay separate keys.
     */
    private HashMap<Pattern, Pattern> suppressAlertPatterns;

    /**
     * Lazy creation under the class lock lets concurrent first callers share one instance.
     */
    public static ConfigManager getInstance() {
        synchronized (ConfigManager.class){
            if (instance == null) {
                instance = new ConfigManager();
            }
            return instance;
        }

    }

    /**
     * Only the static reference is dropped. Callers that still hold the old object keep using it,
     * and the next getInstance builds a new one with an empty config.
     */
    public void clearInstance() {
        instance = null;
    }

    public String getClientId() {
        return clientId;
    }

    public void clearClientId() {
        clientId = null;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * optJSONObject returns null when the key is missing or is not an object, instead of throwing.
     */
    public JSONObject getConfigObject(String configType) throws JSONException {
        return config.optJSONObject(configType);
    }

    public JSONArray getConfigArray(String configType) throws JSONException {
        return config.optJSONArray(configType);
    }

    public void setPreserveDynamicConfig(boolean preserveDynamicConfig) {
        this.preserveDynamicConfig = preserveDynamicConfig;
    }

    public JSONObject getConfig() {
        return config;
    }

    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    public void updateDynamicConfig(final Context context, String dynamicConfigJs, final DortarixBrowserFragment dortarixBrowserFragment) {
        if (this.getConfig() != null) {
            if (dynamicConfigJs != null) {
                if(preserveDynamicConfig && DortarixBrowserFragment.isDynamicConfigApplied()){
                    AnalyticsTracker.getInstance().logInfo("Losing dynamic config");
                    return;
                }
                // The dynamic config script receives the current config as "staticConfig"
                String staticConfigJs = "var staticConfig = "
                        + this.getConfig();
                // For example, config {"a":1} and script X become `var staticConfig = {"a":1}; X`.
                dynamicConfigJs = staticConfigJs+ "; "+ dynamicConfigJs;
                JsEvaluator jsEvaluator = new JsEvaluator(context);
                jsEvaluator.evaluate(dynamicConfigJs, new JsEvalCallback() {

                    @Override
                    public void onResult(String value) {
                        Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("dynamic_config");
                        // A script whose final value is undefined is treated the same as no
                        // result, so the config stays unchanged.
                        if (value != null && !value.equals("undefined")) {
                            try {
                                // The config is replaced only if the result parses as a JSON
                                // object. Otherwise the event records corrupt_json_response.
                                JSONObject jsonObject = new JSONObject(value);
                                event.setValue("updating_static_config");
                                // The new config is set before applyConfigUpdate so that the
                                // weblab attributes are read from this manager's updated state.
                                ConfigManager.this.setConfig(jsonObject);
                                applyConfigUpdate(context,dortarixBrowserFragment);
                                Event versionEvent = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("dynamic_config_version")
                                        .setValue(ConfigManager.this.getConfig().optString("dynamicConfigVersion", "unknown"));
                                AnalyticsTracker.getInstance().trackEvent(versionEvent);
                                Event experimentData = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO)
                                        .setLabel("experiment_id").setValue(ConfigManager.this.getConfig().optString("abExperimentId", "null"));
                                AnalyticsTracker.getInstance().trackEvent(experimentData);
                            } catch (JSONException e) {
                                event.setValue("corrupt_json_response");
                            }
                        } else {
                            event.setValue("no_value_returned");
                        }
                        // One dynamic_config event is tracked for every result, whatever the
                        // outcome.
                        AnalyticsTracker.getInstance().trackEvent(event);
                    }
                });
            } else {
                Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("dynamic_config")
                        .setValue("dynamic_config_not_available");
                AnalyticsTracker.getInstance().trackEvent(event);
            }
        } else {
            Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("dynamic_config")
                    .setValue("static_config_not_available");
            AnalyticsTracker.getInstance().trackEvent(event);
        }
    }

    public void applyConfigUpdate(final Context context,final DortarixBrowserFragment dortarixBrowserFragment){
        // When no weblab instance exists, only the ConfigLoader refresh happens.
        ConfigLoader.refresh();
        WeblabManager weblabService = WeblabManager.getInstance();
        if(weblabService != null){
            if(context != null){
                weblabService.setAttributes(context,this);
                // The fragment's disable-flag check runs only when this weblab feature is on and a
                // fragment was passed in.
                if (weblabService.isFeatureEnabled("CHECK_WEBLAB_AFTER_RENEW")) {
                    if(dortarixBrowserFragment !=null){
                        dortarixBrowserFragment.checkFeaturesForDisableFlag();
                    } else{
                        AnalyticsTracker.getInstance().logInfo("Couldn't call checkFeaturesForDisableFlag after dynamic config update,browser fragment is null");
                    }
                }
            }else{
                AnalyticsTracker.getInstance().logInfo("Couldn't update weblab service after dynamic config update,context was null");
            }
        }
    }

    public void loadStaticConfig(Context context){

        try {
            // config.gen.jsa is the file that renewWithJs writes after a successful evaluation. On
            // any failure here, the previous config and configUrl stay as they were.
            setConfig(new JSONObject(AssetLoader.getInstance().loadFile("config.gen.jsa", context)));
            // The static configUrl field was set when the class loaded, so it is read again after
            // the config changes.
            configUrl = DortarixBrowserFragment.getConfigUrl();
        } catch (Exception e) {
            // A failure is only logged. Callers get no signal and the previous config stays in
            // place.
            Logger.error(TAG, "Error when initializing config", e);
        }
    }

    public void renewWithJs(String clientId, final Context context,
                            final String configJs, final Runnable runnable) {
        Logger.debug(TAG, "renewWithJs called");
        final JsEvaluatorBase jsEvaluator = new JsEvaluator(context);
        Logger.debug(TAG, "Loading configJs:" + configJs);
        // Logs only the last quarter of the script, so a 100-character script is logged from index
        // 75. A null configJs throws here, before any evaluation starts.
        String substr = configJs.substring(configJs.length() * 3 / 4);
        Logger.debug(TAG, "renewWithJs Loading configJs:" + substr);
        class AssetConfigCallback implements JsEvalCallback {

            /**
             * Used only to tag log lines.
             */
            String id;

            AssetConfigCallback(String id) {
                Logger.debug(TAG, "renewWithJs AssetConfigCallback - " + id);
                this.id = id;
            }

            @Override
            public void onResult(String value) {
                Logger.debug(TAG, "renewWithJs AssetConfigCallback onResult - " + value);
                Logger.debug(TAG, "Received value from js evaluation: " + value
                        + " for id: " + this.id);
                // The JSON is parsed before anything is written, so invalid output leaves both the
                // stored file and the config untouched. After that the encoded bytes are stored,
                // then the config is set, then runnable runs.
                if (value != null && !value.equals("undefined")) {
                    try {
                        JSONObject parsed = new JSONObject(value);
                        // The file receives the output of HashUtil's encode applied to the JSON
                        // text, not the raw text.
                        byte[] assetContent = HashUtil.getInstance().encode(value.getBytes());
                        AssetLoader.getInstance().writeFile("config.gen.jsa", assetContent, context);
                        ConfigManager.this.setConfig(parsed);
                        runnable.run();
                    } catch (JSONException e) {
                        Logger.error(TAG, "Exception when parsing JSON for AssetConfigCallback id:" + this.id, e);
                    }
                } else {
                    // Fall back to the last generated config
                    try {
                        // Reads the config generated by the last successful run. If that also
                        // fails to parse, runnable is not called, so renewInfo's callbacks do not
                        // run.
                        String configJs = AssetLoader.getInstance().readFile("config.gen.jsa", context, true);
                        ConfigManager.this.setConfig(new JSONObject(configJs));
                        runnable.run();
                        Logger.warn(TAG, "Reading stale config json");
                    } catch (JSONException e) {
                        Logger.error(TAG, "Exception when parsing JSON from assets/internal storage", e);
                    }
                }
            }
        }

        // The preamble's var declarations come before the config script, so the script can read
        // them when getConfigString is invoked.
        jsEvaluator.evaluateFunction(buildJsPreamble(clientId) + configJs, new AssetConfigCallback("config_js_eval"), "getConfigString");
    }

    // Declares client, device and session values as JS variables for the config script
    private String buildJsPreamble(String clientId) {
        StringBuilder sb = new StringBuilder();
        // Each value goes through jsString so that quotes or backslashes cannot end the JS string
        // literal early.
        sb.append("var clientId = " + jsString(clientId) + ";");
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        sb.append("var dortarixDeviceId = " + jsString(deviceInfo.getDeviceId(HashUtil.getInstance().getKey())) + ";");
        sb.append("var godelRemotesVersion = " + jsString(deviceInfo.getRemotesVersion()) + ";");
        sb.append("var godelVersion = " + jsString(deviceInfo.getGodelVersion()) + ";");
        sb.append("var buildVersion = " + jsString(deviceInfo.getBuildVersion()) + ";");
        Map<String, String> sessionData = AnalyticsTracker.getInstance().buildSessionData();
        // Each session key becomes a variable name as it is, unquoted, so a key must be a valid JS
        // identifier. Only the values are quoted.
        for (Map.Entry<String, String> entry : sessionData.entrySet()) {
            sb.append("var " + entry.getKey() + " = " + jsString(entry.getValue()) + ";");
        }
        // This value is inserted raw, not through jsString, so it is read as JS expression text. A
        // missing entry concatenates to `var device_location = null;`.
        sb.append("var device_location = " + sessionData.get("device_location") + ";");
        return sb.toString();
    }

    // Renders a value as a JavaScript string literal
    private static String jsString(Object value) {
        // String.valueOf turns null into "null", so a null value becomes the JS string "null".
        // U+2028 and U+2029 are escaped because JavaScript treats them as line terminators.
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public int loadLogLevel() {
        // Returns 0 when logging_level_config or log_level is missing or is not an int. In that
        // case the stored level and the event are untouched.
        int logLevel = 0;
        try {
            logLevel = config.getJSONObject("logging_level_config").getInt("log_level");
            // The event fires only on a change, so reading 3 twice in a row produces one event.
            if (logLevel != this.logLevel) {
                this.logLevel = logLevel;
                Event logLevelEvent = new Event().setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.INFO).setLabel("log_level_set").setValue(String.valueOf(logLevel));
                AnalyticsTracker.getInstance().trackEvent(logLevelEvent);
            }
        } catch (Exception e) {}
        return logLevel;
    }

    public JSONArray getLoggingWhiteList() {
        JSONArray list = whiteList;
        // Until a read succeeds the cache stays null, so each call retries and meanwhile returns
        // an empty array.
        if (whiteList == null) {
            list = new JSONArray();
            try {
                // get returns the array held in the config, so the two entries added below also
                // appear inside the config's white_list.
                list = (JSONArray) config.getJSONObject("logging_level_config").get("white_list");
                whiteList = list;
                // The lenient parser accepts the unquoted key and value and yields
                // {"label":"log_level_set"}.
                JSONObject logLevelEvent = new JSONObject("{label:log_level_set}");
                whiteList.put(logLevelEvent);
                JSONObject dortarixInitEvent = new JSONObject("{label:godel_engine_initialized}");
                whiteList.put(dortarixInitEvent);
            } catch (Exception e) {}
        }
        return list;
    }

    public JSONObject getWaitingDialogConfig() {
        // Returns null when the section is missing or is not an object. That case is logged as an
        // error.
        JSONObject waitingDialogConfig = null;
        if (config != null) {
            try {
                waitingDialogConfig = config.getJSONObject("waiting_dialog_config");
            } catch (Exception e) {
                Logger.error(TAG, "Exception while getting waiting_dialog config", e);
            }
        }
        return waitingDialogConfig;
    }

    public JSONObject getConfigLoseConditions() {
        if (config != null) {
            try {
                return config.optJSONObject("config_lose_conditions");
            } catch (Exception e) {
                Logger.error(TAG, "Exception while getting config lose conitions", e);
            }
        }
        return null;
    }

    public boolean isKeyboardEnabled(String keyboard) {
        // Starts as true, so a missing keyboard_config, or a missing key when keyboards_enabled is
        // true, returns true without an event.
        boolean enabled = true;
        if (config != null) {
            try {
                JSONObject keyboardConfig = config.getJSONObject("keyboard_config");
                Event keyboardConfigEvent = new Event().setCategory(Event.Category.UI).setAction(Event.Action.INFO)
                        .setLabel(keyboard).setValue("" + (keyboardConfig.getBoolean("keyboards_enabled") && keyboardConfig.getBoolean(keyboard)));
                AnalyticsTracker.getInstance().trackEvent(keyboardConfigEvent);
                if (keyboardConfig.getBoolean("keyboards_enabled") && keyboardConfig.getBoolean(keyboard)) {
                    return enabled;
                }
                enabled = false;
            } catch (Exception e) {
                Logger.error(TAG, "Exception while getting keyboard config", e);
            }
        }
        return enabled;
    }

    public boolean shouldSuppressAlert(String fullUrl, String message) {
        // Called for its side effect of building the pattern cache on first use.
        getSuppressAlertPatterns();
        if (suppressAlertPatterns != null) {
            for (Map.Entry<Pattern, Pattern> entry : suppressAlertPatterns.entrySet()) {
                // matches() needs the whole URL and the whole message to match. A regex that
                // matches only part of the text does not suppress anything.
                if (entry.getKey().matcher(fullUrl).matches() && entry.getValue().matcher(message).matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    private HashMap<Pattern, Pattern> getSuppressAlertPatterns() {
        // The check is on the cached map, not on its contents, so once it is built it is never
        // rebuilt, even if the config changes.
        if (config != null && suppressAlertPatterns == null) {
            try {
                // The map is created before the lookup, so a missing suppress_js_alert section
                // caches an empty map.
                suppressAlertPatterns = new HashMap();
                JSONObject alertConfig = config.getJSONObject("suppress_js_alert");
                if (JsonUtil.isValid(alertConfig)) {
                    JSONArray alertArray = alertConfig.getJSONArray("js_alert_object");
                    if (alertArray != null && alertArray.length() > 0) {
                        for (int i = 0; i < alertArray.length(); i++) {
                            // getString throws on a missing key, which ends the loop. Entries
                            // added before it stay and later ones are skipped.
                            if (!(alertArray.getJSONObject(i).getString("url") == null || alertArray.getJSONObject(i).getString("alertText") == null)) {
                                suppressAlertPatterns.put(Pattern.compile(alertArray.getJSONObject(i).getString("url")), Pattern.compile(alertArray.getJSONObject(i).getString("alertText")));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exeption while getting SuppressAlterConfig", e);
            }
        }
        return suppressAlertPatterns;
    }

    public List<Pattern> getExcludeUrlPatterns() {
        List<Pattern> excludeUrlPatternsList = null;
        if (config != null) {
            try {
                // A new list is built on each call. A missing key gives an empty list, and null
                // comes back only when config is null.
                excludeUrlPatternsList = new LinkedList();
                JSONArray excludeUrlPatterns = config.getJSONArray("exclude_url_patterns");
                if (JsonUtil.isValid(excludeUrlPatterns)) {
                    for (int i = 0; i < excludeUrlPatterns.length(); i++) {
                        // A bad regex is caught below and returns the patterns compiled before it.
                        excludeUrlPatternsList.add(Pattern.compile(excludeUrlPatterns.get(i).toString()));
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "Json Exception while fetching excludeUrlPatterns from config", e);
            } catch (Exception e2) {
                Logger.error(TAG, "Exception while compiling patterns in excludeUrlPatterns from config", e2);
            }
        }
        return excludeUrlPatternsList;
    }

    public JSONArray getLoggingBlackList() {
        JSONArray list = blackList;
        // Cached like the white list, but nothing is appended.
        if (blackList == null) {
            list = new JSONArray();
            try {
                list = (JSONArray) config.getJSONObject("logging_level_config").get("black_list");
                blackList = list;
            } catch (Exception e) {}
        }
        return list;
    }

    public void applyPiConfig(String controller) {
        try {
            JSONObject piConfig = config.optJSONObject("pi_config");
            if (JsonUtil.isValid(piConfig)) {
                // The controller string selects an array of feature overrides. They are applied in
                // order, so a later entry for the same path wins.
                JSONArray piArray = piConfig.optJSONArray(controller);
                if (JsonUtil.isValid(piArray)) {
                    if (piArray.length() > 0) {
                        for (int i = 0; i < piArray.length(); i++) {
                            applyPiFeature(piArray.optJSONObject(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception while getting PI config", e);
        }
    }

    // featureName is a dot-separated path into the config; the last part is the key to set
    public void applyPiFeature(JSONObject piFeature) {
        // For example, "a.b.c" with valueType int and value 5 walks config.a, then .b, then sets c
        // to 5. A single part "x" looks up config.x and sets key x inside it. Changes go into the
        // live config object.
        String[] paths = piFeature.optString("featureName").split("\\.");
        if (ConfigManager.getInstance() != null) {
            try {
                JSONObject object = ConfigManager.getInstance().getConfig().optJSONObject(paths[0]);
                if (JsonUtil.isValid(object)) {
                    for (int i = 1; i < paths.length - 1; i++) {
                        // If a middle part is missing, object becomes null and the next step
                        // throws. That exception is caught below and nothing is set.
                        object = object.optJSONObject(paths[i]);
                    }
                    if (JsonUtil.isValid(object)) {
                        // A valueType that is not int, string, double, long or boolean sets
                        // nothing.
                        if (piFeature.optString("valueType").equals("int")) {
                            object.put(paths[paths.length - 1], piFeature.optInt("featureValue"));
                        } else if (piFeature.optString("valueType").equals("string")) {
                            object.put(paths[paths.length - 1], piFeature.optString("featureValue"));
                        } else if (piFeature.optString("valueType").equals("double")) {
                            object.put(paths[paths.length - 1], piFeature.optDouble("featureValue"));
                        } else if (piFeature.optString("valueType").equals("long")) {
                            object.put(paths[paths.length - 1], piFeature.optLong("featureValue"));
                        } else if (piFeature.optString("valueType").equals("boolean")) {
                            object.put(paths[paths.length - 1], piFeature.optBoolean("featureValue"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception while getting json object from config", e);
            }
        }
    }

    public void renewInfo(final boolean remoteAssetsEnabled, final String clientId, final Context context, final Runnable runnable, final Runnable failureCallback) {
        Logger.debug(TAG, "renew info called");
        // Created on the calling thread before the task starts, so the background TTL reads always
        // have a value.
        this.preferences = new EventLogger(context);
        // doInBackground runs runRenew on a worker thread. onPostExecute passes its Boolean to
        // handleResult on the main thread.
        new AsyncTask() {
            Exception exception;
            String configContent;

            @Override
            protected Object doInBackground(Object[] params) {
                return runRenew(params);
            }

            @Override
            protected void onPostExecute(Object object) {
                handleResult((Boolean) object);
            }

            protected Boolean runRenew(Object... params) {
                Logger.debug(TAG, "renew info doInBackground");
                // There are three outcomes: local config.jsa, a remote load, or assets disabled.
                // The disabled case still returns true, so handleResult goes on to read
                // config.jsa.
                if (remoteAssetsEnabled) {
                    if (DeviceInfo.getInstance().shouldUseLocalAssets(context)) {
                        // configContent set here is overwritten in handleResult, which rereads
                        // config.jsa from storage.
                        return loadFromAssets("config.jsa", context);
                    }
                    try {
                        return loadConfig(configUrl);
                    } catch (Exception e) {
                        Logger.error(TAG, "Something went wrong when renewing.. ", e);
                        this.exception = e;
                        return false;
                    }
                }
                Logger.log(TAG, "isRemoteAssetsDownloadEnabled set to false by Merchant");
                Event remoteAssetsEvent = new Event().setValue("isRemoteAssetsDownloadEnabled set to false by Merchant")
                        .setLabel("merchant_pref")
                        .setCategory(Event.Category.GODEL);
                AnalyticsTracker.getInstance().trackEvent(remoteAssetsEvent);
                return true;
            }

            public Boolean loadFromAssets(String configFile, Context context) {
                Logger.debug(TAG, "renew info loadFromAssets");
                try {
                    Logger.info(TAG, "Using config from assets.. ");
                    this.configContent = AssetLoader.getInstance().loadFile(configFile, context);
                    return true;
                } catch (Exception e) {
                    Logger.error(TAG, "There is a problem in loading config from assets", e);
                    return false;
                }
            }

            private boolean loadConfig(String configUrl) {
                boolean loaded = false;
                Logger.debug(TAG, "renew info loadConfig");
                Logger.log(TAG, "configTTL: " + ConfigManager.this.preferences.getLongPreference("CONFIG_TTL_MILLISECONDS", 30000L));
                try {
                    // The TTL defaults to 30000 ms until storeConfigAsPreference saves a value
                    // from a renewed config.
                    ThresholdConfig.getInstance().load(configUrl, context, ConfigManager.this.preferences.getLongPreference("CONFIG_TTL_MILLISECONDS", 30000L));
                    loaded = true;
                } catch (Exception e) {
                    Logger.error(TAG, "Exception trying to read weblab config file: " + configUrl, e);
                    this.exception = e;
                }
                return loaded;
            }

            // Copies a long from the config into preferences. If the config sets
            // CONFIG_TTL_MILLISECONDS to 60000, the next renew passes 60000 to ThresholdConfig.
            private void storeConfigAsPreference(String key) {
                Logger.debug(TAG, "renew info storeConfigAsPreference");
                if (ConfigManager.this.config.has(key)) {
                    try {
                        if (ConfigManager.this.preferences != null) {
                            // A non-numeric value makes getLong throw, which is logged. The stored
                            // preference keeps its old value.
                            ConfigManager.this.preferences.savePreference(key, ConfigManager.this.config.getLong(key));
                            Logger.log(TAG, key + " stored preference is updated with value " + ConfigManager.this.config.getLong(key));
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "Unable to read " + key + " from rules", e);
                    }
                } else {
                    Logger.log(TAG, key + " - key not present in rules config.");
                }
            }

            protected void handleResult(Boolean renewed) {
                Logger.debug(TAG, "renew info onPostExecute - " + renewed);
                if (renewed) {
                    try {
                        // Reads config.jsa on every success path, whichever branch reported
                        // success.
                        this.configContent = AssetLoader.getInstance().readFile("config.jsa", context, true);
                        // The caller's runnable runs only from inside this callback, after
                        // renewWithJs has installed a config.
                        renewWithJs(clientId, context, this.configContent, new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug(TAG, "renewWithJs callback - " + ConfigManager.this.config.toString());
                                Logger.debug(TAG, "config: " + ConfigManager.this.config);
                                String version = ConfigManager.this.config.optString("version");
                                Logger.info(TAG, "Config version:" + version);
                                AnalyticsTracker.getInstance().trackEvent(new Event().setAction(Event.Action.INFO).setCategory(Event.Category.CONFIG).setLabel("version").setValue(version));
                                if (ConfigManager.this.config != null) {
                                    if (ConfigManager.this.preferences != null) {
                                        storeConfigAsPreference("CONFIG_TTL_MILLISECONDS");
                                        storeConfigAsPreference("REMOTE_ASSET_TTL_MILLISECONDS");
                                        storeConfigAsPreference("WEBLAB_PROBABLISTIC_STICKINESS_MILLISECONDS");
                                    }
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // failureCallback covers only exceptions thrown here, such as a failed
                        // read. A failed JS result is handled inside renewWithJs and calls neither
                        // callback.
                        Logger.error(TAG, "There was an issue converting config.jsa to config.gen.jsa!", e);
                        if (failureCallback != null) {
                            failureCallback.run();
                        }
                    }
                } else {
                    Logger.error(TAG, "There was an issue renewing the config!", this.exception);
                    if (failureCallback != null) {
                        failureCallback.run();
                    }
                }
            }
        }.execute(null, null, null);
    }
}
