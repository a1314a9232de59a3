/*
 * Keeps one WaitingDialog for the fragment across page loads, through a shared instance. show(url)
 * first asks shouldSkipDialog, which reads waiting-dialog config and can suppress all later
 * dialogs. It then either creates a dialog, or, when one is already showing, cancels its pending
 * dismissal and in v2 may replace it. createDialog picks the layout, variant and branding object
 * from the fragment's branding version and host checks. onPageChanged arms a CountDownTimer whose
 * delay is the default or a per-host value from loadConfig, and a following show cancels that
 * timer so the dialog stays up.
 */
package in.dortarix.godel.ui.dialog;

import android.os.CountDownTimer;
import android.util.Log;

import in.dortarix.godel.AppResources;
import in.dortarix.godel.core.ConfigManager;
import in.dortarix.godel.util.ConfigLoader;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.JsonUtil;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.dialog.DialogType.DialogVariant;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitingDialogManager {
	private WaitingDialog waitingDialog;
	private DortarixBrowserFragment fragment;
	private static WaitingDialogManager sInstance;
	private static final String TAG = WaitingDialogManager.class.getName();
    /**
     * Static, so it is shared across instances and survives reinitialize. It starts at 100 ms.
     */
    private static long dismissDelay = 100;
	private CountDownTimer dismissTimer;
	/**
	 * Once true, shouldSkipDialog skips every later URL. Nothing in this class sets it back to
	 * false.
	 */
	private boolean suppressed = false;
	/**
	 * Counts createDialog calls. A nonzero value lets shouldSkipDialog go on past the device
	 * check.
	 */
	private int requestCount = 0;
	private boolean turnOffBetweenTransactions = false;
	private JSONObject config = null;
	private JSONArray thresholds = null;
    private Pattern hostPattern = Pattern.compile("https?:\\/\\/([^/?;]*).*");
    /**
     * Compiled lazily from the exclude_domains config and then reused.
     */
    private Pattern excludePattern = null;
    private String pendingHosts[] = null;
    /**
     * Stays null until loadConfig finds the branding-dialog config.
     */
    public JSONObject getConfig() {
        return config;
    }
    private WaitingDialogManager(DortarixBrowserFragment fragment) {
		this.fragment = fragment;
	}

    /**
     * Drops the current instance so that the next one is bound to the given fragment, with fresh
     * counters and suppression state.
     */
    public static void reinitialize(DortarixBrowserFragment fragment){
        sInstance = null;
        getInstance(fragment);
    }

	/**
	 * The fragment argument is used only when the instance is first created.
	 */
	public static WaitingDialogManager getInstance(DortarixBrowserFragment fragment) {
		synchronized (WaitingDialogManager.class) {
			if (sInstance == null) {
				sInstance = new WaitingDialogManager(fragment);
			}
			return sInstance;
		}
	}

	/**
	 * A default_timer_threshold below 100 is ignored: 50 keeps the current delay, 300 replaces it.
	 * A missing "timer_threshold" makes getJSONArray throw before the default is read. Every
	 * exception is swallowed silently.
	 */
	public void loadConfig(){
		try {
			config = ConfigManager.getInstance().getConfigObject("pg_custom_branding_dialog");
			if(config != null){
				thresholds = config.getJSONArray("timer_threshold");
				long defaultDelay = config.getLong("default_timer_threshold");
				if(defaultDelay >= 100){
					dismissDelay = defaultDelay;
				}
			}
		} catch (Exception exception){}
	}


    public void clearInstance() {
        sInstance = null;
    }

	public void show(String url) {
        if(shouldSkipDialog(url)) {
            Logger.logDebug(TAG,"Not Showing Dialog");
        } else {
            // A dialog already showing has its pending dismissal cancelled so it stays visible.
            // Only in v2, and only for a managed, non-excluded destination host, is it dismissed
            // and rebuilt through createDialog.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                cancelDismissTimer();
                if (fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v2")) {
                    try {
                        URL destination = new URL(url);
                        String destinationHost = destination.getHost();
                        if (fragment.isManagedDomain(destinationHost) && !fragment.isExcludedDomain(destinationHost)) {
                            destroyPending();
                            if(fragment.getHostActivity() != null){
                                createDialog(url);
                            }

                        }
                    } catch (Exception exception) {
                        Logger.logError(TAG,"Error in parsing Url while creating waiting dialog");
                    }
                }
            } else if(fragment.getHostActivity() != null){
                createDialog(url);
            }
        }
	}

	/**
	 * Arms the dismissal timer only while a dialog is showing. detail is logged when the timer
	 * finally destroys the dialog.
	 */
	public void onPageChanged(final String url, final String detail) {
		if (waitingDialog != null && waitingDialog.isShowing()) {
            scheduleDismiss(url, detail);

		}
	}


    /**
     * Text/delay pairs in the form WaitingDialog's rotator reads. The same array object is handed
     * to each dialog, and loadMessages overwrites its text slots in place.
     */
    Object[] messages = {"Processing Your Request", 10000, "Still Working ...", 20000};
    Object[] bankMessages = {"Processing with Your Bank", 10000, "Still Working ...", 20000};

    /**
     * Only slots 0 and 2 (texts) change, and the delays stay as they are. A null value from
     * ConfigLoader keeps the previous text.
     */
    private void loadMessages() {
        String temp = ConfigLoader.getString("waiting_dialog_processing");
        if (temp != null) {
            messages[0] = temp;
        }
        temp = ConfigLoader.getString("waiting_dialog_still_processing");
        if (temp != null) {
            messages[2] = temp;
        }
    }

    private void createDialog(final String url) {
        int layoutResId = 0;
        DialogType brandingClassObject = null;
        // Counted before any layout choice, so even a generic dialog makes later shouldSkipDialog
        // calls see a nonzero count.
        requestCount ++;
        loadMessages();
        DialogVariant version = DialogVariant.GENERIC_DORTARIX_DIALOG;

        Logger.logInfo(TAG,"Creating Generic Waiting Dialog");
        // Stays null when the URL is malformed, and that null host is what the v2 branch checks.
        String destinationHost = null;
        try {
            URL destinationURL = new URL(url);
            destinationHost = destinationURL.getHost();

        } catch (MalformedURLException e) {
            Log.e(TAG, "Exception while parsing URL for waiting Dialog");

        }
        if (fragment.isBrandingEnabled()) {

            // v3: merchant dialog only for a managed domain of the current url

            if (fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v3")){

                String host = null;
                DialogType v3Object = null;
                boolean managedDomain = false;

                try {
                    if (fragment.getBrandingObject() != null) {
                        // A branding object that is not a V3BrandingDialog throws here. The catch
                        // leaves v3Object null, so the generic layout is used.
                        v3Object = (V3BrandingDialog) fragment.getBrandingObject();
                    }
                    if(fragment.getCurrentUrl() != null) {
                        // Unlike v2, v3 checks the host of the fragment's current URL, not the URL
                        // passed in.
                        Matcher matcher = this.hostPattern.matcher(fragment.getCurrentUrl());
                        if(matcher.matches()) {
                            host = matcher.group(1);
                        }
                    }
                    if(fragment.isManagedDomain(host) && !fragment.isExcludedDomain(host)) {
                        managedDomain = (host != null);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                if(managedDomain && fragment.isBrandingEnabled() && v3Object != null) {
                    layoutResId = ((V3BrandingDialog)v3Object).getLayout();
                    brandingClassObject = v3Object;
                    version = DialogVariant.V3_MERCHANT_DIALOG;
                } else {
                    layoutResId = AppResources.LayoutRes.dortarix_generic_loading;
                    // The fragment is told each time a default layout is picked instead of a
                    // branded one.
                    fragment.onDefaultDialogSelected();
                    version = DialogVariant.GENERIC_DORTARIX_DIALOG;
                }
            }

            // v2: merchant start or end dialog depending on the destination host

            else if (fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v2")){

                DialogType v2Object = null;

                try {
                    if (fragment.getBrandingObject() != null) {
                        v2Object = (V2BrandingDialog) fragment.getBrandingObject();
                    }
                } catch (Exception exp) {
                    Log.e(TAG,"Branding Version and Branding Object set doesnot match",exp);
                    v2Object = null;

                }

                // For a managed destination, the start layout is used until the fragment reports
                // the start dialog was shown, and the end layout after that. For an unmanaged
                // destination, the start layout is used only before the start page is passed.
                // Without a v2 object, both cases fall back to generic.
                if (fragment.isManagedDomain(destinationHost) && !fragment.isExcludedDomain(destinationHost) ){

                    if (!fragment.isStartDialogShown() && v2Object != null) {

                        version = DialogVariant.V2_MERCHANT_SPECIFIC_DIALOG_START;
                        brandingClassObject = v2Object;
                        layoutResId = ((V2BrandingDialog) v2Object).getStartLayout();

                    }
                    else if (v2Object != null) {
                        version = DialogVariant.V2_MERCHANT_SPECIFIC_DIALOG_END;
                        brandingClassObject = v2Object;
                        layoutResId = ((V2BrandingDialog) v2Object).getEndLayout();


                    }
                    else {

                        layoutResId = AppResources.LayoutRes.dortarix_generic_loading;
                        fragment.onDefaultDialogSelected();

                        version = DialogVariant.GENERIC_DORTARIX_DIALOG;

                    }

                }

                // unmanaged domain

                else if (fragment.isPastStartPage() || v2Object == null){

                    layoutResId = AppResources.LayoutRes.dortarix_generic_loading;
                    fragment.onDefaultDialogSelected();
                    version = DialogVariant.GENERIC_DORTARIX_DIALOG;

                }
                else {

                    // Example: the first load goes to an unmanaged host before the start page is
                    // passed, with a v2 object set, so it gets the start dialog.
                    version = DialogVariant.V2_MERCHANT_SPECIFIC_DIALOG_START;
                    brandingClassObject = v2Object;
                    layoutResId = ((V2BrandingDialog) v2Object).getStartLayout();


                }

            }

            // v1: custom waiting dialog

            else if (fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v1")){

                    // v1 uses a fixed custom layout, and its frame animation is added later by
                    // WaitingDialog.setupAnimation.
                    layoutResId = AppResources.LayoutRes.dortarix_custom_waiting_dialog;
                    fragment.onDefaultDialogSelected();
                    version = DialogVariant.V1_CUSTOM_WAITING_DIALOG;


            }

        } else{
            layoutResId = AppResources.LayoutRes.dortarix_generic_loading;
            fragment.onDefaultDialogSelected();
            version = DialogVariant.GENERIC_DORTARIX_DIALOG;
        }
        // Catches branding enabled with an unknown version string, and branding getters that
        // return 0.
        if(layoutResId == 0){
            layoutResId = AppResources.LayoutRes.dortarix_generic_loading;
            fragment.onDefaultDialogSelected();
            version = DialogVariant.GENERIC_DORTARIX_DIALOG;
        }
        // The previous WaitingDialog is not dismissed here. show only dismisses it first in the v2
        // replacement path.
        waitingDialog = new WaitingDialog(fragment, layoutResId, AppResources.StyleRes.GenericDialogRoundedCorners, messages, version, brandingClassObject);
    }

    /**
     * thresholds is an array of objects mapping host substrings to delays. Within each object,
     * every key contained in the host sets the delay, so the last such key wins. The scan stops at
     * the first object that leaves the delay different from dismissDelay. With [{"bank":3000}] and
     * host "netbank.example.com", the delay is 3000 ms.
     */
    public void scheduleDismiss(String url, final String detail) {
        long delay = dismissDelay; // In Millis
        try {
            if(url != null && thresholds != null) {
                Matcher matcher = this.hostPattern.matcher(url);
                String host = null;
                if(matcher.matches()) {
                    host = matcher.group(1);
                }
                if(host != null) {
                    for(int i = 0; i < thresholds.length(); i++) {
                        JSONObject item = (JSONObject)thresholds.get(i);
                        Iterator<String> iter = item.keys();
                        while(iter.hasNext()) {
                            String key = iter.next();
                            long delayForKey = item.getLong(key);
                            delay = host.contains(key) ? delayForKey : delay;
                        }
                        if(delay != dismissDelay) {
                            break;
                        }
                    }
                }
            }

        } catch (Exception exception) {
            Logger.logException(TAG,"Exception while changing threshold value for dismiss timer of dialog", exception);
        }
        // Only one timer is pending at a time, so each page change restarts the countdown.
        cancelDismissTimer();
        // The interval equals the total time and onTick is empty, so only onFinish matters. It
        // dismisses whichever dialog is current when the timer fires.
        dismissTimer = new CountDownTimer(delay, delay) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                    Logger.logWithDetail(TAG, "Destroying Waiting Dialog", detail);
                }
            }
        };
        dismissTimer.start();
    }

	public void cancelDismissTimer() {
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}
	}

	/**
	 * WaitingDialog.dismiss clears only its inner Dialog. The waitingDialog reference stays set,
	 * but isShowing is false afterwards.
	 */
	public void destroyPending() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
            Logger.logInfo(TAG, "Destroying Pending waiting Dialogs");
        }
	}

    /**
     * Starts from skipping. The exclude pattern is compiled from the first config that has
     * exclude_domains and then reused.
     */
    private boolean shouldSkipDialog(String url) {
        boolean skipDialog = true;
        try {
            JSONObject config = ConfigManager.getInstance().getWaitingDialogConfig();
            if (JsonUtil.isNotEmpty(config)) {
                if(this.excludePattern == null && !config.optString("exclude_domains").isEmpty()) {
                    this.excludePattern = Pattern.compile(config.optString("exclude_domains"));
                }
                // getBoolean throws when the key is missing. That is logged, and the previous
                // turnOffBetweenTransactions value is kept. The exclude pattern may already have
                // been compiled by then.
                this.turnOffBetweenTransactions = config.getBoolean("turn_off_between_transaction");
            }
        } catch (Exception exception) {
            Logger.logException(TAG, "Exception while getting turn_off_between_transaction", exception);
        }
        // Evaluation goes on if an earlier dialog was created and between-transaction turn-off is
        // not configured, or if DeviceInfo reports isDisabled as false. Otherwise the manager is
        // permanently suppressed, as with a first request while isDisabled is true.
        if ((this.requestCount != 0 && !this.turnOffBetweenTransactions) || !DeviceInfo.getInstance().isDisabled()) {
            if (isProgressDisabled()) {
                // skipDialog is still true here, so this call is skipped as well.
                suppressed = true; // Suppress all future dialogs
            } else {
                if(suppressed) {
                    return skipDialog;
                } else {
                    String host = null;
                    Matcher matcher = this.hostPattern.matcher(url);
                    if (matcher.matches()) {
                        host = matcher.group(1);
                    }
                    // find() means the pattern only has to match part of the host.
                    boolean excludedHost = (host != null) && (this.excludePattern != null) && this.excludePattern.matcher(host).find();
                    boolean managedDomain = (host != null) && (this.fragment.isManagedDomain(host)) && !(this.fragment.isExcludedDomain(host));
                    Log.d(TAG, "DialogEnabled; " + fragment.isDialogEnabled());
                    if (fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v3")){
                        // v3 also skips managed, non-excluded hosts, and the checks use the URL
                        // passed in.
                        skipDialog = ( !fragment.isDialogEnabled() || (fragment.getActiveOverlay() != null) || excludedHost || managedDomain);
                    } else {
                        skipDialog = ( !fragment.isDialogEnabled() || (fragment.getActiveOverlay() != null) || excludedHost );
                    }
                }
            }
        } else {
            suppressed = true;
        }
        return skipDialog;
    }

    /**
     * Reports disabled only when the config exists and progress_dialog_enabled is false. A missing
     * config or missing key counts as enabled.
     */
    private boolean isProgressDisabled() {
        boolean isDisabled = false;
        try {
            JSONObject config = ConfigManager.getInstance().getWaitingDialogConfig();
            if (JsonUtil.isNotEmpty(config)) {
                isDisabled = !config.getBoolean("progress_dialog_enabled");
            }
        } catch (Exception exception) {
            Logger.logException(TAG, "Exception while fetching progress_dialog_enabled config", exception);
        }
        return isDisabled;
    }
}
