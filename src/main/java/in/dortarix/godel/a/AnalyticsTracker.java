/*
 * Collects analytics records (sessions, page and screen views, events, JS errors, exceptions,
 * payment details) as string maps. Each record is stamped with the session id, bank and a sequence
 * number, filtered by the configured log level and block/allow rules, and appended to a shared
 * static queue. A single instance is created lazily by getInstance, and events logged statically
 * before it exists are buffered and replayed when it is made. setContext queues a session record
 * with device details. A timer started by updateIntervals runs FlushTask, which posts up to 75
 * queued records as one JSON payload and removes them from the queue head only after the post
 * returns without throwing.
 */
package in.dortarix.godel.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.dortarix.godel.core.CardDetails;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.core.HttpClientHelper;
import in.dortarix.godel.core.LogRuleFilter;
import in.dortarix.godel.core.WeblabManager;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.BaseFragment;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    private static final String TAG = AnalyticsTracker.class.getName();
    /**
     * Delay before the first flush and period between flushes, in ms. They are static, so
     * updateIntervals changes them for every instance, but they only take effect when startTimer
     * schedules a timer.
     */
    private static long startInterval = 3000;
    private static long batchInterval = 5000;
    /**
     * Window after the last setSessionActive call during which isSessionActive can report true.
     */
    private static long sessionTimeoutMs = 10000;
    /**
     * Shared upload queue that survives reset(); being copy-on-write, the flush loop iterates a
     * snapshot while other threads append.
     */
    private static List<Map<String, String>> pendingData = new CopyOnWriteArrayList<>();
    /**
     * Label-to-value events logged before any instance exists; a repeated label keeps only its
     * last value.
     */
    private static Map<String, String> preInitEvents = new HashMap<>();
    /**
     * True from when a batch is built until its background post finishes, so timer ticks during an
     * upload skip sending.
     */
    private static boolean isSending = false;
    /**
     * Created once per instance in the constructor and handed to the timer; flushAndStop also runs
     * it directly.
     */
    private TimerTask flushTask;
    /**
     * Record count of the batch being uploaded; the background task removes that many entries from
     * the queue head after a successful post.
     */
    private static int batchSize;

    /**
     * Per instance, so a new instance from reset() restarts numbering at 1.
     */
    private int sequenceNumber = 0;
    private String clientId;
    private Context context;
    private Timer timer;
    /**
     * sessionValid and lastActivityTime together decide isSessionActive; lastActivityTime is also
     * restamped whenever the window is found expired.
     */
    private boolean sessionValid = true;
    private long lastActivityTime = 0;
    private String acsScriptHash;
    private String uberScriptHash;
    private String sessionId;

    /**
     * Creates a new instance with a new session id. The static queue, pre-init map and intervals
     * carry over. A running flush timer is cancelled and the new instance's timer started instead.
     */
    public static void reset() {
        AnalyticsTracker old = instance;
        instance = null;
        getInstance();
        // The timer is restarted only when the old instance had one; otherwise the new instance
        // stays idle until updateIntervals. The new instance starts with null context, client id
        // and bank.
        if (old != null && old.timer != null) {
            old.timer.cancel();
            instance.startTimer();
        }
    }

    /**
     * The link_session event is enqueued after the switch, so it is stamped with the new id while
     * its value carries both ids, letting records from the two sessions be joined.
     */
    public void resetSessionId() {
        try {
            String oldId = sessionId;
            sessionId = UUID.randomUUID().toString();
            Logger.log(TAG, "Godel Session Id reset to - " + sessionId);
            JSONObject linkSession = new JSONObject();
            linkSession.put("oldSessionId", oldId);
            linkSession.put("newSessionId", sessionId);
            trackEvent(new Event().setCategory(Event.Category.GODEL).setLabel("link_session").setValue(linkSession.toString()));
        } catch (JSONException e) {
            Logger.log(TAG, "Error while resetting session ID", e);
        }
    }

    /**
     * Does nothing if a timer already exists. The first flush runs startInterval ms later, then
     * one every batchInterval ms (3000 and 5000 by default).
     */
    private void startTimer() {
        if (timer == null){
            timer = new Timer();
            timer.schedule(flushTask, startInterval, batchInterval);
        }
    }

    /**
     * Creation and the replay of pre-init events both happen under the class lock.
     * flushPreInitEvents calls getInstance again, which re-enters the same lock and returns the
     * just-assigned instance.
     */
    public static AnalyticsTracker getInstance() {
        synchronized (AnalyticsTracker.class) {
            if (instance == null) {
                instance = new AnalyticsTracker();
                instance.flushPreInitEvents();
            }
            return instance;
        }
    }

    /**
     * Each tick only decides whether to send. The batch is built on the main thread, and the post
     * itself runs in an AsyncTask, whose execute must be called from the main thread.
     */
    class FlushTask extends TimerTask {

        @Override
        public void run() {
            // Sends only when records are waiting, no upload is in flight and the session is not
            // marked active, so uploads wait until activity stops.
            if ((pendingData != null && pendingData.size() > 0) && !isSending && !isSessionActive()) {
                Looper mainLooper = Looper.getMainLooper();
                Handler postAnalytics = new Handler(mainLooper);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        isSending = true;
                        List<JSONObject> dataList = new ArrayList<>();
                        Logger.log(TAG, "Length of dataList :" + pendingData.size());
                        int size = 0;
                        if (pendingData.size() > 0) {
                            // at most 75 records are sent per batch
                            for (Map<String, String> record : pendingData) {
                                // Pre-increment makes size 1 for the first record, so records 1 to
                                // 75 are taken; with 100 queued, 75 go now and 25 on a later tick.
                                if (++size > 75) {
                                    break;
                                }
                                dataList.add(new JSONObject(record));
                            }
                        }

                        batchSize = dataList.size();
                        JSONArray completeData = new JSONArray(dataList);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("data", completeData);
                            final String data = object.toString();
                            AsyncTask sendAllData = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    try {
                                        HttpClientHelper.postEncryptedData(DortarixBrowserFragment.getAnalyticsUrl(), data);
                                        // Only as many records as were sent are removed from the
                                        // head; records appended during the upload sit behind them
                                        // and stay queued. If the post throws, nothing is removed
                                        // and the same records are sent again on a later tick.
                                        int sendCount = batchSize;
                                        for (int i = 0; i < sendCount; i++) {
                                            if (!pendingData.isEmpty()) {
                                                pendingData.remove(0);
                                            }
                                        }
                                    } catch (Throwable err) {
                                        Logger.log(TAG, "Exception trying to post analytics data as JSON ", err);
                                    }
                                    // Cleared on success and on failure alike, so a later tick can
                                    // send again.
                                    isSending = false;
                                    return null;
                                }
                            };
                            sendAllData.execute();
                            Logger.debug(TAG, "Post data: " + data);
                        } catch (JSONException e) {
                            Logger.log(TAG, e.getMessage(), e);
                        }
                    }
                };

                postAnalytics.post(runnable);
            }
        }
    }

    private static AnalyticsTracker instance = null;
    private String invocationType;
    private String bank;
    private String appName;
    private long startTime;

    /**
     * Private, so instances come only from getInstance. Each gets a fresh random session id and
     * its own FlushTask.
     */
    private AnalyticsTracker() {
        sessionId = UUID.randomUUID().toString();
        Log.d(TAG, "Godel Session Id - " + sessionId);
        startTime = new Date().getTime();
        flushTask = new FlushTask();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Example with the 10000 ms window: after setSessionActive(true) at time 0, this reports true
     * at 4000. At 12000 it reports false and, through setSessionActive(false), stamps 12000 and
     * marks the session invalid. It then keeps reporting false until setSessionActive(true) is
     * called again.
     */
    public boolean isSessionActive() {
        boolean active = (lastActivityTime + sessionTimeoutMs) > System.currentTimeMillis();
        if (active) {
            active = sessionValid;
        } else {
            setSessionActive(false);
        }
        return active;
    }

    /**
     * Restamps the activity time on every call, whether true or false is passed.
     */
    public void setSessionActive(boolean active) {
        lastActivityTime = System.currentTimeMillis();
        this.sessionValid = active;
    }

    /**
     * Runs from getInstance after instance is assigned. The map is cleared afterwards, so each
     * buffered event is tracked once, in HashMap iteration order.
     */
    private void flushPreInitEvents() {
        // track the events that were logged before the tracker was created
        if (instance != null) {
            for (Map.Entry<String, String> entry : preInitEvents.entrySet()) {
                Event event = new Event()
                        .setCategory(Event.Category.GODEL)
                        .setAction(Event.Action.INFO)
                        .setLabel(entry.getKey())
                        .setValue(entry.getValue());
                AnalyticsTracker.getInstance().trackEvent(event);
            }
            preInitEvents.clear();
        }
    }

    public void trackPaymentDetails(CardDetails cardDetails) {
        Map<String, String> data = new HashMap<>();
        data.put("at", String.valueOf(System.currentTimeMillis()));
        // CardDetails holds no amount, last four digits, email, note, remarks, status or
        // transaction id; those come from the extras, or stay null.
        data.put("amount", null);
        data.put("bank", cardDetails.getCardBank());
        data.put("card_token", cardDetails.getCardToken());
        data.put("card_brand", cardDetails.getCardBrand());
        data.put("card_last_four_digits", null);
        data.put("customer_email", null);
        data.put("customer_phone_number", cardDetails.getCustomerMobile());
        data.put("client_id", clientId);
        data.put("display_note", null);
        data.put("merchant_id", cardDetails.getMerchantId());
        data.put("order_id",    cardDetails.getOrderId());
        data.put("remarks",     null);
        data.put("status", null);
        data.put("transaction_id", null);

        data.put("type", "payment_details");

        // Extras are copied over the base fields, so an extra with the same key replaces it.
        // log_level is set afterwards and stays 2 whatever the extras hold.
        Map<String, String> finalData = mergeMaps(data, cardDetails.getExtras());
        finalData.put("log_level", String.valueOf(2));

        enqueueData(finalData);
    }

    /**
     * Writes into and returns the same data map rather than building a new one.
     */
    private Map<String, String> mergeMaps(Map<String, String> data, Map<String, String> extras) {
        for (Map.Entry<String, String> entry : extras.entrySet()) data.put(entry.getKey(), entry.getValue());
        return data;
    }


    /**
     * Reached from setContext. Any failure, including one from the context, is logged, and then no
     * session record is queued.
     */
    private void trackSession() {
        try {
            String appSourceDir = context.getApplicationInfo().sourceDir;
            String packageName = context.getApplicationInfo().packageName;
            Map<String, String> data = buildSessionData();
            data.put("dir_name", appSourceDir);
            data.put("package_name", packageName);
            enqueueData(data);
        } catch (Throwable e) {
            Logger.log(TAG, "Exception while trying to trackSession", e);
        }
    }

    /**
     * Device fields that need a context are skipped when it is null. Any throw stops filling and
     * returns what was put so far; because log_level is put last, such a cut-short map has no
     * level and passesFilters treats it as 0.
     */
    public Map<String, String> buildSessionData() {
        Map<String, String> data = new HashMap<>();
        try {
            data.put("brand", String.valueOf(Build.BRAND));
            data.put("model", String.valueOf(Build.MODEL));
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("os", "android");
            data.put("os_version", String.valueOf(Build.VERSION.RELEASE));
            data.put("locale", Locale.getDefault().getDisplayLanguage());
            data.put("app_name", getAppName());
            data.put("client_id", clientId);
            data.put("godel_version", DeviceInfo.getInstance().getGodelVersion());
            data.put("godel_build_version", DeviceInfo.getInstance().getBuildVersion());
            data.put("godel_remotes_version", DeviceInfo.getInstance().getRemotesVersion());
            data.put("invocation_type", invocationType);
            data.put("ip_address", DortarixBrowserFragment.getIpAddress());
            if (context != null) {
                data.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
                data.put("screen_width", DeviceInfo.getInstance().getScreenWidth(context));
                data.put("screen_height", DeviceInfo.getInstance().getScreenHeight(context));
                data.put("screen_ppi", DeviceInfo.getInstance().getScreenDensity(context));
                data.put("network_info", DeviceInfo.getInstance().getConnectionType(context));
                data.put("network_type", String.valueOf(DeviceInfo.getInstance().getNetworkTypeCode(context)));
                data.put("app_version", DeviceInfo.getInstance().getVersionName(context));

                // The debuggable flag is read from the app's own ApplicationInfo bit, not from
                // DeviceInfo.
                boolean debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                data.put("app_debuggable", String.valueOf(debuggable));
                data.put("dev_options_enabled", String.valueOf(DeviceInfo.getInstance().isDevOptionsEnabled(context)));
                // Location is read only when DeviceInfo is not disabled and the location feature
                // flag is on; otherwise an info event notes the skip instead.
                if (!DeviceInfo.getInstance().isDisabled() && WeblabManager.getInstance().isFeatureEnabled("location")) {
                    data.put("device_location", DeviceInfo.getInstance().getLocation(context).toString());
                } else {
                    AnalyticsTracker.getInstance().logInfo("Not Logging location");
                }
            }
            data.put("is_rooted", String.valueOf(DeviceInfo.isRooted()));

            data.put("log_level", String.valueOf(2));

        } catch (Throwable e) {
            Logger.log(TAG, "Exception while creatingSession Data Map", e);
        }
        return data;
    }

    /**
     * Every call queues a new session record built with this context.
     */
    public void setContext(Context context) {
        this.context = context;
        trackSession();
    }

    /**
     * Missing keys keep the current values. The timer is started in finally, so it runs even when
     * reading the config fails. Because startTimer ignores an existing timer, new intervals only
     * apply to a timer not yet started.
     */
    public void updateIntervals() {
        try {
            JSONObject configData = ConfigManager.getInstance().getConfigObject("log_push_config");
            startInterval = configData.optLong("interval_start", startInterval);
            batchInterval = configData.optLong("interval_batch", batchInterval);
            Event event = new Event()
                    .setCategory(Event.Category.CONFIG)
                    .setAction(Event.Action.INFO)
                    .setLabel("log_push_config")
                    .setValue("START_INTERVAL = " + startInterval + " BATCH_INTERVAL = " + batchInterval);
            AnalyticsTracker.getInstance().trackEvent(event);
        } catch (Exception err) {
            Logger.log(TAG, "Exception while setting timer interval", err);
        } finally {
            startTimer();
        }
    }

    /**
     * Stored at level 1. loadTime is unset for page-start views, and then latency is null.
     */
    public void trackPageView(PageView view) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "page");
        data.put("at", String.valueOf(view.timestamp.getTime()));
        data.put("url", view.url);
        data.put("page_load_start", String.valueOf(view.pageLoadStart));
        data.put("page_load_end", String.valueOf(view.pageLoadEnd));
        data.put("latency", view.loadTime);
        data.put("title", view.title);
        data.put("status_code", String.valueOf(view.statusCode));
        data.put("pageId", String.valueOf(PageView.pageId));
        data.put("log_level", String.valueOf(1));

        enqueueData(data);
    }


    public void trackScreenView(ScreenView view) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "screen");
        data.put("at", String.valueOf(view.timestamp.getTime()));
        data.put("title", view.title);
        data.put("uri", view.uri);
        data.put("url", view.url);
        data.put("pageId", String.valueOf(PageView.pageId));
        data.put("log_level", String.valueOf(1));

        enqueueData(data);
    }

    /**
     * No log_level is set, so passesFilters ranks this record at 0.
     */
    public void trackJsError(Date date, String stackTrace) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "jsError");
        data.put("at", String.valueOf(date.getTime()));
        data.put("stackTrace", stackTrace);
        data.put("pageId", String.valueOf(PageView.pageId));

        enqueueData(data);
    }

    /**
     * LogRuleFilter may drop the event by returning null, or return an event that is tracked in
     * its place. Events carry no log_level, so passesFilters ranks them at 0.
     */
    public void trackEvent(Event event) {
        Event filteredEvent = LogRuleFilter.getInstance().filterLogEvent(event);
        if (filteredEvent != null) {
            Map<String, String> data = new HashMap<>();
            data.put("type", "event");
            data.put("at", String.valueOf(filteredEvent.timestamp.getTime()));
            data.put("category", filteredEvent.category);
            data.put("action", filteredEvent.action);
            data.put("label", filteredEvent.label);
            data.put("value", filteredEvent.value);
            data.put("pageId", String.valueOf(PageView.pageId));

            enqueueData(data);
        }
    }

    /**
     * Usable before the tracker exists: until then the pair goes into preInitEvents and is tracked
     * when getInstance first creates an instance.
     */
    public static void logEvent(String label, String value) {
        if (instance == null) {
            preInitEvents.put(label, value);
        } else {
            Event event = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.INFO)
                    .setLabel(label)
                    .setValue(value);
            AnalyticsTracker.getInstance().trackEvent(event);
        }
    }

    public void trackException(ExceptionInfo exceptionInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "Exception");
        data.put("at", String.valueOf(exceptionInfo.getTimestamp().getTime()));
        // Both the message and the full stack trace come from the wrapped Throwable.
        data.put("message", exceptionInfo.getThrowable().getLocalizedMessage());
        data.put("stackTrace", Log.getStackTraceString(exceptionInfo.getThrowable()));
        data.put("description", exceptionInfo.getDescription());
        data.put("pageId", String.valueOf(PageView.pageId));
        data.put("log_level", String.valueOf(2));

        enqueueData(data);
    }

    /**
     * Every track method ends here. The sequence number is taken before filtering, so records that
     * fail the filters leave gaps in sn.
     */
    private void enqueueData(Map<String, String> data) {
        data.put("session_id", sessionId);
        data.put("bank", bank);
        data.put("sn", String.valueOf(++sequenceNumber));
        Logger.debug(TAG, "Analytics: " + data.toString());

        if (passesFilters(data)) {
            pendingData.add(data);
        }
    }

    /**
     * Screen title and uri are the fragment class's simple and canonical names; the given uri goes
     * into url.
     */
    public void trackUiScreen(String uri, BaseFragment fragment) {
        ScreenView sw = new ScreenView();
        sw.title = fragment.getClass().getSimpleName();
        sw.uri = fragment.getClass().getCanonicalName();
        sw.url = uri;

        trackScreenView(sw);
    }

    /**
     * The result is (level >= configured minimum and not blacklisted) or whitelisted. With a
     * minimum of 2, a level-1 page record fails unless a whitelist rule matches, and a level-2
     * exception record passes unless blacklisted.
     */
    private boolean passesFilters(Map<String, String> data) {
        int level = 0;
        if (data.containsKey("log_level"))
            level = Integer.valueOf(data.get("log_level"));

        // minimum log level and blacklist exclude records, the whitelist always lets them through
        boolean passesFilters = level >= ConfigManager.getInstance().loadLogLevel();
        passesFilters = !matchesAny(data, ConfigManager.getInstance().getLoggingBlackList()) && passesFilters;
        passesFilters = matchesAny(data, ConfigManager.getInstance().getLoggingWhiteList()) || passesFilters;

        return passesFilters;
    }

    /**
     * A rule object matches when any one of its keys has an equal value in the record, not only
     * when all do. Values are compared with String.equals, so a non-string rule value never
     * matches. Entries that are not JSON objects are skipped.
     */
    private boolean matchesAny(Map<String, String> data, JSONArray rules) {
        for (int i = 0; i < rules.length(); i++) {
            try {
                JSONObject condition = rules.getJSONObject(i);
                Iterator<String> keys = condition.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (data.containsKey(key) && data.get(key).equals(condition.get(key))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getUberScriptHash() {
        return uberScriptHash;
    }

    public void setUberScriptHash(String uberScriptHash) {
        this.uberScriptHash = uberScriptHash;
    }

    /**
     * Cancels the timer and runs one flush check on the calling thread. The usual conditions still
     * apply, so nothing is sent if the session is active or an upload is in flight. timer is set
     * to null even if the flush throws.
     */
    public void flushAndStop() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            flushTask.run();
        } catch (Throwable e) {
            Logger.log(TAG, "Exception during sendAndDestroy Analytics", e);
        } finally {
            timer = null;
        }
    }

    /**
     * The page id counter is advanced before tracking, so the record carries the new id; the
     * pageId argument is stored as the title.
     */
    public void trackPageStart(String url, String pageId) {
        PageView pageView = new PageView();
        pageView.title = pageId;
        pageView.url = url;
        PageView.incrementPageId();
        trackPageView(pageView);
    }

    /**
     * Latency is end minus start: start 1000 and end 1450 give "450". The status is always
     * recorded as 200.
     */
    public void trackPageLoad(String url, String pageId, long start, long end) {
        PageView pageView = new PageView();
        pageView.loadTime = String.valueOf(end - start);
        pageView.title = pageId;
        pageView.pageLoadStart = start;
        pageView.pageLoadEnd = end;
        pageView.url = url;
        pageView.statusCode = 200;
        PageView.incrementPageId();
        trackPageView(pageView);
    }

    /**
     * The start value itself goes into latency, the title is empty and load start and end stay 0.
     */
    public void trackPageError(String url, long start, int statusCode) {
        PageView pageView = new PageView();
        pageView.loadTime = String.valueOf(start);
        pageView.title = "";
        pageView.url = url;
        pageView.statusCode = statusCode;
        PageView.incrementPageId();
        trackPageView(pageView);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setBank(String bank) {this.bank = bank;}

    public void setAcsScriptHash(String acsScriptHash) {
        this.acsScriptHash = acsScriptHash;
    }

    public String getAcsScriptHash() {
        return acsScriptHash;
    }

    public void logInfo(String message) {
        Event event = new Event()
                .setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO)
                .setLabel(message);
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    /**
     * The label is loaded once and cached; it needs the context to be set first.
     */
    public String getAppName() {
        if (appName == null)
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return appName;
    }
}
