/*
 * Declares fixed sets of constants as nested enums: bank codes, choices after an OTP failure, two
 * waiting periods, UI actions, animation types, and a store-or-forget preference action. No enum
 * has fields or methods, so each value is identified only by its name and declaration position.
 */
package in.dortarix.godel.core;

public class ConfigEnums {

    public enum BankCode {
        KOTAK, CITI, ICICIDC, ICICICC, HDFC, SCB, HSBC, ICICINB, SBINB, CITINB, KOTAKNB
    }
    
    public enum OtpFailureOption {
        ENTER_MANUALLY, WAIT_MORE, REGENERATE_OTP
    }
    /**
     * Only two waiting constants exist, and the enum carries no duration value.
     */
    public enum WaitingTime {
        WAITING_30_SECONDS,WAITING_5_SECONDS
    }
    
    /**
     * Declaration order fixes each constant's ordinal() and its position in values(), so adding
     * new actions at the end keeps every existing ordinal unchanged.
     */
    public enum UiAction {
        SHOW_TOAST,
        CREATE_UBER,
        DISMISS_UBER,
        SHOW_RETRY_OPTIONS,
        RESET_OTP_FRAGMENT_TO_WAITING_STATE,
        SCROLL_TO,
        SHOW_RELOAD_DIALOG,
        RELOAD,
        GO_BACK,
        GO_FORWARD,
        LOAD_FIRST_PAGE,
        STOP_LOADING,
        LOAD_URL,
        POST_URL,
        DISMISS_RELOAD_DIALOG,
        SHOW_CANCEL_TRANSACTION_DIALOG,
        REQUEST_KEYBOARD_SHOW,
        REQUEST_NUMERIC_KEYBOARD_SHOW,
        REQUEST_PASSWORD_KEYBOARD_SHOW,
        REQUEST_KEYBOARD_HIDE,
        DISABLE_OTP_OPTION,
        DISABLE_PASSWORD_OPTION,
        SHOW_NETBANKING_DEFAULT_FRAGMENT,
        SHOW_NETBANKING_CUSTOMERID_FRAGMENT,
        SHOW_PASSWORD_HELPER_FRAGMENT,
        SHOW_GENERIC_PASSWORD_FRAGMENT,
        SHOW_ACS_OPTIONS,
        SHOW_OTP_FRAGMENT,
        REMOVE_FRAGMENT,
        SET_PASSWORD_VALUE,
        HIDE_PASSWORD_HELPER,
        HIDE_ASSISTANCE_FRAGMENT,
        SHOW_WAITING_FRAGMENT,
        CHANGE_NEXT_ACTION_TEXT,
        REQUEST_PHONE_KEYBOARD_SHOW,
        HIDE_BLUR,
        SET_CUSTOMERID_CHECKBOX_STATE,
        SET_JAVASCRIPT_TO_OPEN_WINDOWS,
        SEND_DATA_TO_ACS,
        SHOW_UBER,
        DESTROY_UBER,
        SHOW_CUSTOM_HELP_DIALOG,
        SEND_DATA_TO_UBER,
        SHARE_CONTENT,
        SEND_SMS,
        CANCEL_CURRENT_TRANSACTION,
        SEND_SMS_IF_PERMISSION;
    }
    
    public enum AnimationType {
        ANIMATION_TYPE_HEIGHT, ANIMATION_TYPE_PADDING
    }

    public enum PreferenceAction {
        STORE, FORGET
    }
}
