/*
 * Carries one UI action and its string arguments to a browser fragment, and when run calls the
 * single fragment or controller method that the action selects. The args array is positional and
 * its meaning depends on the action: most actions read args[0], a few read two or three entries,
 * and many read none. Actions that match no branch do nothing. The string arguments are parsed
 * here into JSON, floats or booleans, so callers pass everything as text.
 */
package in.dortarix.godel.core;

import android.widget.Toast;

import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Sends view messages to ui actions
 *
 */
public class BrowserActionTask implements Runnable{
    
    private static final String logTag = BrowserActionTask.class.getName();
    /**
     * The action is compared by identity against each enum constant in turn, and the first match
     * is the only branch that runs.
     */
    private ConfigEnums.UiAction action;
    /**
     * Positional string arguments. An array shorter than the chosen action needs makes run throw,
     * except under CREATE_UBER, whose catch logs the error instead.
     */
    private String[] args;
    private DortarixBrowserFragment fragment;

    /**
     * Nothing is checked here, so a null fragment or action only surfaces when run dispatches.
     */
    public BrowserActionTask(DortarixBrowserFragment fragment, ConfigEnums.UiAction action, String[] args) {
        this.action = action;
        this.fragment = fragment;
        this.args = args;
    }

    @Override
    public void run() {
        if (this.action == ConfigEnums.UiAction.SHOW_TOAST) {
            Toast.makeText(this.fragment.getFragmentContext(), this.args[0], Toast.LENGTH_SHORT).show();
        } else if (this.action == ConfigEnums.UiAction.CREATE_UBER) {
            // args[0] and args[2] go to the controller unchanged, and args[1] must hold a JSON
            // object. The broad catch also logs any exception thrown by create itself, so the task
            // ends quietly.
            try {
                JSONObject props = new JSONObject(this.args[1]);
                this.fragment.uberController.create(this.args[0], props, this.args[2]);
            } catch (Exception e) {
                Logger.logException(logTag, "Error while parsing properties " + this.args[1], e);
            }            
        } else if (this.action == ConfigEnums.UiAction.DISMISS_UBER) {
            // DISMISS_UBER, SHOW_UBER and DESTROY_UBER skip the call when the fragment has no
            // controller.
            if (this.fragment.uberController != null) {
                this.fragment.uberController.dismiss();
            }
        } else if (this.action == ConfigEnums.UiAction.SHOW_RETRY_OPTIONS) {
            this.fragment.showRetryOptions();
        } else if (this.action == ConfigEnums.UiAction.RESET_OTP_FRAGMENT_TO_WAITING_STATE) {
            this.fragment.resetOtpFragmentToWaitingState();
        } else if (this.action == ConfigEnums.UiAction.SCROLL_TO) {
            // Coordinates arrive as decimal text and are rounded up before the int cast, so "12.3"
            // and "40.0" scroll to 13 and 40. Text that is not a number throws
            // NumberFormatException out of run.
            this.fragment.getWebView().scrollTo((int) Math.ceil(Float.parseFloat(this.args[0])),
                (int) Math.ceil(Float.parseFloat(this.args[1])));
        } else if (this.action == ConfigEnums.UiAction.SHOW_RELOAD_DIALOG) {
            this.fragment.showReloadDialog();
        } else if (this.action == ConfigEnums.UiAction.RELOAD) {
            this.fragment.reload();
        } else if (this.action == ConfigEnums.UiAction.GO_BACK) {
            this.fragment.goBack();
        } else if (this.action == ConfigEnums.UiAction.GO_FORWARD) {
            this.fragment.goForward();
        } else if (this.action == ConfigEnums.UiAction.LOAD_FIRST_PAGE) {
            this.fragment.loadFirstPage(false);
        } else if (this.action == ConfigEnums.UiAction.STOP_LOADING) {
            this.fragment.stopLoading();
        } else if (this.action == ConfigEnums.UiAction.LOAD_URL) {
            this.fragment.loadUrl(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.POST_URL) {
            // Only JSONException is caught, so when args[1] is not a JSON object the error is
            // logged and nothing is posted.
            try {
                JSONObject props = new JSONObject(this.args[1]);
                this.fragment.postUrl(this.args[0], props);
            } catch (JSONException e) {
                Logger.logException(logTag, "Json Exception while posting url from JsInterface", e);
            }
        } else if(this.action == ConfigEnums.UiAction.DISMISS_RELOAD_DIALOG) {
            // Called on the class rather than on the held fragment instance.
            DortarixBrowserFragment.dismissReloadDialog();
        } else if (this.action == ConfigEnums.UiAction.SHOW_CANCEL_TRANSACTION_DIALOG) {
            this.fragment.showCancelTransactionDialog();
        } else if (this.action == ConfigEnums.UiAction.REQUEST_KEYBOARD_SHOW) {
            this.fragment.requestKeyboardShow(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.REQUEST_NUMERIC_KEYBOARD_SHOW) {
            this.fragment.requestNumericKeyboardShow(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.REQUEST_PASSWORD_KEYBOARD_SHOW) {
            this.fragment.requestPasswordKeyboardShow(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.REQUEST_KEYBOARD_HIDE) {
            this.fragment.requestKeyboardHide(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.DISABLE_OTP_OPTION) {
            this.fragment.disableOtpOption();
        } else if (this.action == ConfigEnums.UiAction.DISABLE_PASSWORD_OPTION) {
            this.fragment.disablePasswordOption();
        } else if (this.action == ConfigEnums.UiAction.SHOW_NETBANKING_DEFAULT_FRAGMENT) {
            this.fragment.showNetbankingDefaultFragment();
        } else if (this.action == ConfigEnums.UiAction.SHOW_NETBANKING_CUSTOMERID_FRAGMENT) {
            this.fragment.showNetbankingCustomerIdFragment(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.SHOW_PASSWORD_HELPER_FRAGMENT) {
            this.fragment.showPasswordHelperFragment();
        } else if (this.action == ConfigEnums.UiAction.SHOW_GENERIC_PASSWORD_FRAGMENT) {
            this.fragment.showGenericPasswordFragment();
        } else if (this.action == ConfigEnums.UiAction.SHOW_ACS_OPTIONS) {
            this.fragment.showAcsOptions();
        } else if (this.action == ConfigEnums.UiAction.SHOW_OTP_FRAGMENT) {
            this.fragment.showOtpFragment();
        } else if (this.action == ConfigEnums.UiAction.REMOVE_FRAGMENT) {
            this.fragment.removeFragment(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.SET_PASSWORD_VALUE) {
            this.fragment.setPasswordValue(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.HIDE_PASSWORD_HELPER) {
            this.fragment.hidePasswordHelper();
        } else if (this.action == ConfigEnums.UiAction.HIDE_ASSISTANCE_FRAGMENT) {
            this.fragment.hideAssistanceFragment();
        } else if (this.action == ConfigEnums.UiAction.SHOW_WAITING_FRAGMENT) {
            this.fragment.showWaitingFragment();
        } else if (this.action == ConfigEnums.UiAction.CHANGE_NEXT_ACTION_TEXT) {
            this.fragment.changeNextActionText(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.REQUEST_PHONE_KEYBOARD_SHOW) {
            this.fragment.requestPhoneKeyboardShow(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.HIDE_BLUR) {
            this.fragment.hideBlur();
        } else if (this.action == ConfigEnums.UiAction.SET_CUSTOMERID_CHECKBOX_STATE) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text,
            // including null, gives false.
            this.fragment.setCustomerIdCheckboxState(Boolean.valueOf(this.args[0]));
        } else if (this.action == ConfigEnums.UiAction.SET_JAVASCRIPT_TO_OPEN_WINDOWS) {
            this.fragment.setJavascriptToOpenWindows(Boolean.valueOf(this.args[0]));
        } else if (this.action == ConfigEnums.UiAction.SEND_DATA_TO_ACS) {
            // args[1] follows the same boolean rule: only "true", ignoring case, sends true.
            this.fragment.sendDataToAcs(this.args[0], Boolean.valueOf(this.args[1]));
        } else if (this.action == ConfigEnums.UiAction.SEND_DATA_TO_UBER) {
            this.fragment.sendDataToUber(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.SHOW_UBER) {
            if (this.fragment.uberController != null) {
                // The visibility flag is parsed from args[0] with the same rule, so anything but
                // "true" passes false.
                this.fragment.uberController.show(Boolean.valueOf(this.args[0]));
            }
        } else if (this.action == ConfigEnums.UiAction.DESTROY_UBER) {
            if (this.fragment.uberController != null) {
                this.fragment.uberController.destroy();
            }
        } else if (this.action == ConfigEnums.UiAction.SHOW_CUSTOM_HELP_DIALOG) {
            this.fragment.showCustomHelpDialog(this.args[0], this.args[1]);
        } else if (this.action == ConfigEnums.UiAction.SHARE_CONTENT) {
            this.fragment.shareContent(this.args[0]);
        } else if (this.action == ConfigEnums.UiAction.SEND_SMS) {
            this.fragment.sendSms(this.args[0], this.args[1]);
        } else if (this.action == ConfigEnums.UiAction.CANCEL_CURRENT_TRANSACTION) {
            // The reason string is fixed to "acs", and args are not read.
            this.fragment.cancelCurrentTransaction("acs");
        }
    }
}
