/*
 * Static Android helpers. One reformats dates from a fixed server pattern into a display pattern,
 * and the others load AppCompat drawables, convert dp to pixels and read device and app
 * identifiers. Until initialize runs, display dates use the US locale.
 */
package com.teldetra.android.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v7.content.res.AppCompatResources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers for dates, drawables, sizes and device details.
 */
public class DateFormatter {
    /**
     * The pattern has no fraction or zone part. Parsing stops after the seconds and ignores the
     * rest, such as .000+05:30, so the time is read in the device's default zone.
     */
    private static final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Not final, because initialize replaces it with a formatter for the context's locale.
     */
    private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    /**
     * Shows dates in the locale of the given context.
     */
    public static void initialize(Context context) {
        displayFormat = new SimpleDateFormat("dd MMM yyyy", context.getResources().getConfiguration().locale);
    }

    /**
     * Turns a server timestamp such as 2017-05-03T10:20:30.000+05:30 into 03 May 2017. Text that
     * does not parse is returned as it is.
     */
    public static String formatDate(String isoDate) {
        try {
            return displayFormat.format(serverFormat.parse(isoDate));
        } catch (ParseException e) {
            return isoDate;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static int dpToPx(int dp, Context context) {
        // Math.round rounds halves up: 3 dp at density 1.5 is 4.5 and gives 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from the secure settings through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 if the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no optional package details, only the basic PackageInfo that holds
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
