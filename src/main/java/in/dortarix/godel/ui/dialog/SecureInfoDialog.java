/*
 * Shows a single-image info dialog over the host activity of a browser fragment, using one shared
 * instance. showSecureInfo inflates an ImageView, reads the PNG from cached files on a background
 * AsyncTask, and back on the main thread puts the bitmap in the view and shows the dialog. If
 * nothing is cached and the downloading flag is clear, it posts an ImageDownloadTask to the main
 * thread. That task fetches the image only on a "wifi" connection and writes it to the private
 * directory, so a later showSecureInfo call can find it. Analytics events record showing,
 * dismissing, downloading and saving.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import in.dortarix.godel.AppResources;
import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.core.HttpClientHelper;
import in.dortarix.godel.util.AssetLoader;
import in.dortarix.godel.util.DeviceInfo;
import in.dortarix.godel.util.Logger;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SecureInfoDialog {
    /**
     * The shared instance, replaced by reinitialize and cleared by clearInstance.
     */
    private static SecureInfoDialog sInstance;
    private final DortarixBrowserFragment fragment;
    private static final String TAG = SecureInfoDialog.class.getName();
    private Dialog dialog;
    /**
     * Written by ImageDownloadTask: set to true inside its background work and set back to false
     * in onPostExecute. loadInBackground reads it before queuing another download.
     */
    private boolean downloading = false;
    private SecureInfoDialog(DortarixBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Drops the current instance so that a new one bound to the given fragment is built.
     * getInstance alone keeps an existing instance and ignores its argument.
     */
    public static void reinitialize(DortarixBrowserFragment fragment) {
        sInstance = null;
        getInstance(fragment);
    }

    public void clearInstance() {
        sInstance = null;
    }

    /**
     * The fragment argument only matters when no instance exists yet. Locking on the class means
     * two first calls cannot build two instances.
     */
    public static SecureInfoDialog getInstance(DortarixBrowserFragment fragment) {
        synchronized (SecureInfoDialog.class) {
            if (sInstance == null) {
                sInstance = new SecureInfoDialog(fragment);
            }
            return sInstance;
        }
    }

    /**
     * The view is inflated on the calling thread before the task starts. AsyncTask.execute must be
     * called from the main thread.
     */
    public void showSecureInfo() {
        final ImageView view = (ImageView) inflateLayout(AppResources.LayoutRes.dortarix_secure_info);
        AsyncTask<Void, Void, Bitmap> loadingTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showBitmap(result);
            }

            protected Bitmap loadInBackground(Void... params) {
                // Passing false reads the cached copy through AssetLoader.readCachedBytes, not the
                // bundled asset.
                Bitmap bitmap = loadBitmap(fragment.getHostActivity(), "dortarix_info_dialog.png", false);
                // This runs on the worker thread, and AsyncTask must be started from the main
                // thread, so the download is posted to the main looper. This call still returns
                // null, so nothing is shown until a later call finds the saved file.
                if (bitmap == null && !downloading) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new ImageDownloadTask(fragment.getHostActivity()).execute("https://assets.example/imageResources/info/info_dialog.png", null, null);
                        }
                    });
                }
                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                try {
                    // Shows nothing when no bitmap was loaded or the host activity is gone.
                    if (bitmap != null && view != null && fragment.getHostActivity() != null) {
                        view.setImageBitmap(bitmap);
                        showDialog(view);
                    }
                } catch (WindowManager.BadTokenException e) {
                    Logger.logException(TAG, "Activity was killed while showing Dialog", e);
                } catch (Exception e) {
                    Logger.logException(TAG, "Exception while showing Examplepay secure Dialog", e);
                }
            }
        };
        loadingTask.execute();
    }

    /**
     * Returns null when no bytes are read or BitmapFactory cannot decode them. Read and decode
     * errors are logged here and never thrown to the caller.
     */
    private Bitmap loadBitmap(Context context, String name, boolean fromAssets) {
        Bitmap bitmap = null;
        try {
            byte [] bytes =  null;
            if (fromAssets) {
                bytes = AssetLoader.readBytes(name,context);
            } else {
                bytes = AssetLoader.readCachedBytes(name, context);
            }
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (RuntimeException e) {
            Logger.logException(TAG, "Exception while loading bitmap file", e);
        } catch (Exception e) {
            Logger.logException(TAG, "Exception while loading bitmap file", e);
        }

        return bitmap;

    }

    private View inflateLayout(int resId) {

        return LayoutInflater.from(fragment.getHostActivity()).inflate(resId, null);
    }

    private void showDialog(View view) {
        // The Dialog and its content view are built only when the field is null. Later calls reuse
        // the existing dialog and do not set the passed view again.
        if (dialog == null) {
            dialog = new Dialog(fragment.getHostActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            // Clearing the field on cancel makes the next showDialog build a fresh Dialog.
            // dismiss() cancels, so it also reaches this listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SecureInfoDialog.this.dialog = null;
                }
            });
        }
        // Shows the dialog only if it is not already showing and the fragment reports a visible
        // child fragment. The event value is "showing_at_" followed by that fragment's simple
        // class name.
        if (dialog != null && !dialog.isShowing() && fragment.getVisibleFragment() != null) {
            logEvent("showing_at_" + fragment.getVisibleFragment().getClass().getSimpleName());
            dialog.show();
        } else {
            logEvent("No fragment visible. Not showing dialog");
        }

    }

    /**
     * Uses cancel rather than dismiss so the OnCancelListener runs and the stored dialog is
     * released.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            Logger.logDebug(TAG, "Dismissing examplepay safe dialog");
            logEvent("dismiss");
        }
    }

    /**
     * Any failure while tracking is logged and swallowed, so analytics never breaks showing or
     * dismissing.
     */
    private void logEvent(String value) {
        try {
            Event event = new Event().setLabel("dortarix_secure_logo_dialog").setValue(value).setCategory(Event.Category.UI);
            AnalyticsTracker.getInstance().trackEvent(event);
        } catch (Exception e) {
            Logger.logException(TAG, "Exception while sending examplepay safe dialog event", e);
        }
    }

    /**
     * Downloads the image from params[0] and saves it. The other two execute arguments are not
     * read.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        private final String logTag = ImageDownloadTask.class.getName();
        private Context context;

        @Override
        protected Void doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDownloadComplete(result);
        }

        private ImageDownloadTask(Context context) {
            this.context = context;
        }

        /**
         * On any connection type other than "wifi", nothing is fetched and downloading is left
         * unchanged. Only RuntimeException is caught, and onPostExecute still clears the flag
         * after a failure.
         */
        protected Void downloadImage(String... params) {
            try {
                if (DeviceInfo.getInstance().getConnectionType(context).equals("wifi")) {
                    logEvent("downloading_image");
                    downloading = true;
                    String url = params[0];
                    byte[] imageBytes = HttpClientHelper.fetchBytes(url);
                    Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    logEvent("downloaded_image");
                    saveBitmap(context, imageBitmap, "dortarix_info_dialog.png");
                }
            } catch (RuntimeException exception) {
                Logger.logException(logTag, "Error Downloading Image ", exception);
            }
            return null;
        }

        /**
         * Runs on the main thread after every background run, whether or not a download took
         * place.
         */
        protected void onDownloadComplete(Void result) {
            downloading = false;
        }

        /**
         * The quality value 100 has no effect for PNG, which is lossless. The inner finally closes
         * the stream even when compress throws, and both IO failure types are logged instead of
         * being rethrown.
         */
        private void saveBitmap(Context context, Bitmap image, String name) {
            FileOutputStream out = null;
            try {
                // Written to the app-private "dortarix" directory under the same file name that
                // loadBitmap asks the cache for.
                File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), name);
                out = new FileOutputStream(file);
                try {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                logEvent("saved_image");
            } catch (FileNotFoundException exception) {
                Logger.logException(logTag, "File not found ", exception);
            } catch (IOException exception) {
                Logger.logException(logTag, "IO exception ", exception);
            }
        }
    }
}
