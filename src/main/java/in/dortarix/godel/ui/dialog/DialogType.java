/*
 * Lists the kinds of waiting dialog that can be picked for a page load.
 */
package in.dortarix.godel.ui.dialog;

public interface DialogType {
    public enum DialogVariant {
        V3_MERCHANT_DIALOG,
        V2_MERCHANT_SPECIFIC_DIALOG_START,
        V2_MERCHANT_SPECIFIC_DIALOG_END,
        V1_CUSTOM_WAITING_DIALOG,
        GENERIC_DORTARIX_DIALOG
    }
}
