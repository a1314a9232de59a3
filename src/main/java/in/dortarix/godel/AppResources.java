/*
 * Copies ids from the app's generated R class into static constants grouped by resource kind, so
 * SDK code refers to its layouts, views, drawables and styles through this one class.
 */
package in.dortarix.godel;

import com.teldetra.android.R;

/**
 * Ids of the SDK's own resources (res/layout/dortarix_*, res/drawable/dortarix_*,
 * res/values/dortarix_styles.xml).
 */
public class AppResources {
    public static class LayoutRes {
        public static final int dortarix_generic_loading = R.layout.dortarix_generic_loading;
        public static final int dortarix_custom_waiting_dialog = R.layout.dortarix_custom_waiting_dialog;
        public static final int dortarix_secure_info = R.layout.dortarix_secure_info;
    }

    /**
     * View ids that the waiting-dialog layout contains.
     */
    public static class IdRes {
        public static final int waiting_dialog_logo = R.id.waiting_dialog_logo;
        public static final int waiting_dialog_message = R.id.waiting_dialog_message;
    }

    public static class DrawableRes {
        public static final int dortarix_safe_branding_animation = R.drawable.dortarix_safe_branding_animation;
    }

    public static class StyleRes {
        public static final int GenericDialogRoundedCorners = R.style.GenericDialogRoundedCorners;
    }
}
