/*
 * Builds and shows a progress dialog in the fragment's host activity as soon as it is constructed,
 * then starts cycling status messages in it. The caller's layout is used, with a fallback to the
 * generic loading layout when inflation fails. The branding version and DialogVariant then decide
 * the decoration: a v2 or v3 branding object styles the dialog for its own variants, and all other
 * cases run setupAnimation. setupAnimation plays a frame animation from asset PNGs for v1, or
 * spins the logo otherwise. MessageRotator reads its array as text/delay pairs and reschedules
 * itself on a Handler until dismiss sets dialog to null.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortarix.godel.AppResources;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.dialog.DialogType.DialogVariant;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class WaitingDialog {
    private static final String TAG = WaitingDialog.class.getName();
    private Dialog dialog;
    private DortarixBrowserFragment fragment;
    /**
     * Fallback text shown when an entry in the message array cannot be read as a text/delay pair.
     */
    private final String message = "Processing.. Please Wait.";
    /**
     * showDialog must run before MessageRotator, because the rotator looks up its TextView on
     * dialog. If there is no activity, dialog stays null and the rotator returns at once.
     */
    public WaitingDialog( final DortarixBrowserFragment fragment, int layoutId, int style, Object[] messageList, DialogType.DialogVariant version, DialogType brandingObject) {
        this.fragment = fragment;
        showDialog(layoutId, style, version, brandingObject);
        new MessageRotator(messageList);

    }

    /**
     * dialog is set to null even when it was not showing, so the rotator's next scheduled run
     * finds it null and stops.
     */
    public void dismiss() {
        if(isShowing()) {
            Logger.logDebug(TAG, "Destroy Dialog");
            try {
            dialog.dismiss();
            } catch (Exception e){
                Logger.logException(TAG, "Exception while dismissing Waiting Dialog", e);
            }
        }
        dialog = null;
    }

    boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void showDialog(int layoutId, int style, DialogType.DialogVariant version, DialogType brandingObject) {
        // Checks getActivity() but builds the Dialog with getHostActivity().
        if (fragment.getActivity() != null) {
            dialog = new Dialog(fragment.getHostActivity(), style);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown first, and its content view is set afterwards on the already
            // visible window.
            dialog.show();
            try {
                dialog.setContentView(fragment.getHostActivity().getLayoutInflater().inflate(layoutId, null));
            } catch (InflateException inflateException) {
                Log.e(TAG, "Exception while inflating layout. Will try default one");
                dialog.setContentView(fragment.getHostActivity().getLayoutInflater().inflate(AppResources.LayoutRes.dortarix_generic_loading, null));
            }



            // The cast expects brandingObject to be a V2BrandingDialog whenever the version string
            // is "v2". Any other object throws ClassCastException here.
            if (fragment.isBrandingEnabled() && fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v2") && brandingObject != null){

                if(version == DialogVariant.V2_MERCHANT_SPECIFIC_DIALOG_START){
                    ((V2BrandingDialog) brandingObject).styleStartDialog(dialog);

                }
                else if (version == DialogVariant.V2_MERCHANT_SPECIFIC_DIALOG_END){
                    ((V2BrandingDialog) brandingObject).styleEndDialog(dialog);

                }
                else {
                    // A branded v2 dialog with any other variant, such as GENERIC_DORTARIX_DIALOG,
                    // gets the default animation.
                    setupAnimation();
                }

            }
            else if (fragment.isBrandingEnabled() && fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v3") && brandingObject != null){

                if(version == DialogVariant.V3_MERCHANT_DIALOG) {
                    ((V3BrandingDialog) brandingObject).styleDialog(dialog);
                }
                else {
                    setupAnimation();
                }

            }
            else {
                setupAnimation();
            }

        }
    }

    /**
     * Case-insensitive match, so "frame01.PNG" is accepted.
     */
    private boolean isPngFile(String filename) {
        return filename.toLowerCase().endsWith(".png");
    }
    /**
     * Does nothing unless the inflated layout contains the waiting_dialog_logo ImageView.
     */
    private void setupAnimation(){

        ImageView animatingView = (ImageView) dialog.findViewById(AppResources.IdRes.waiting_dialog_logo);
        if (animatingView != null) {

            if(fragment.isBrandingEnabled() && fragment.getBrandingVersion() != null && fragment.getBrandingVersion().equals("v1")){

                animatingView.setBackgroundResource(AppResources.DrawableRes.dortarix_safe_branding_animation);
                // ImageView.setAlpha(int) takes a value from 0 to 255, so 100 is about 39%
                // opacity.
                animatingView.setAlpha(100);
                // The cast expects the branding animation resource to inflate to an
                // AnimationDrawable.
                AnimationDrawable animation = (AnimationDrawable) animatingView.getBackground();

                if(animation != null && fragment!= null){
                    try{
                        // Names are sorted as strings, so "frame10.png" plays before "frame2.png".
                        // Each PNG is appended for 100 ms after any frames the resource already
                        // holds.
                        String[] frameFileNames = fragment.getHostActivity().getAssets().list("dortarix/customAnimation");
                        Arrays.sort(frameFileNames);
                        for (int i = 0; i < frameFileNames.length; i++) {
                            if (isPngFile(frameFileNames[i])) {

                                try (InputStream frame = fragment.getHostActivity().getAssets().open("dortarix/customAnimation/" + frameFileNames[i])) {
                                    Drawable drawable = Drawable.createFromStream(frame, null);
                                    animation.addFrame(drawable, 100); // add each frame
                                }
                            }
                        }
                    } catch (IOException ioException){
                        Logger.logException(TAG,"Exception While reading files for Custom Animation", ioException);
                    } catch (Exception exception){
                        Logger.logException(TAG,"Exception While Adding Frames for Custom Animation", exception);
                    }
                    // Starts whether or not frame loading failed. An exception only stops further
                    // frames from being added.
                    animation.start();
                }
            }
            else{
                RotateAnimation rotateAnimation;
                // Turns from 0 to 350 degrees around the view's centre, linearly, in 2100 ms per
                // cycle, repeating without end. Fill-after keeps the last angle if the animation
                // stops.
                rotateAnimation = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(2100);
                rotateAnimation.setFillEnabled(true);
                rotateAnimation.setFillAfter(true);

                animatingView.startAnimation(rotateAnimation);
            }
            // setLayerType exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                animatingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
    /**
     * messages is laid out as [text0, delay0, text1, delay1, ...]. With the manager's default
     * {"Processing Your Request", 10000, "Still Working ...", 20000}, index 0 shows for 10000 ms,
     * index 1 for 20000 ms, and then the index wraps to 0.
     */
    private class MessageRotator {
        private Object[] messages;
        Handler handler;
        protected MessageRotator (Object[] messages){
            this.messages = messages;
            // A Handler built with no arguments binds to the current thread's Looper, so the
            // constructor must run on a thread that has one.
            this.handler = new Handler();
            showMessage(0);
        }

        private void showMessage(final int index) {
            if(dialog == null) {
                return;
            }
            // If the layout has no message view, no rotation is ever scheduled.
            TextView messageView = (TextView) dialog.findViewById(AppResources.IdRes.waiting_dialog_message);
            if(messageView != null) {
                try {
                    messageView.setText(getMessage(index));
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(nextIndex(index));
                        }
                    }, getDelay(index));
                } catch (Exception exception) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    exception.printStackTrace(printWriter);
                    String stackTrace = stringWriter.toString();
                    Logger.logError(TAG, "Error processing Dialog Message -- " + stackTrace);
                    messageView.setText(message);
                }
            }
        }

        private String getMessage(int index) throws Exception {
            return (String) messages[index*2];
        }

        /**
         * The Integer is unboxed to the long that postDelayed takes.
         */
        private Integer getDelay(int index) throws Exception {
            return (Integer) messages[index*2 + 1];
        }

        /**
         * Counts whole pairs as length/2 and wraps after the last one. For length 4, index 1 goes
         * back to 0.
         */
        private int nextIndex(int index) {
            return (index >= (messages.length/2) - 1) ? 0 : index + 1;
        }
    }
}
