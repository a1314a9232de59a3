/*
 * A single shared instance reads device facts from Android services and settings: network type,
 * screen metrics, app version, developer options, last network location and whether su binaries
 * exist. It also holds process-wide state used across the SDK: a disable flag that can only be
 * set, a back-press time, and a cached device id. getDeviceId(Context) must run before the hashed
 * getDeviceId(String) can return anything. None of this state is saved, so it resets when the
 * process restarts.
 */
package in.dortarix.godel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Facts about the device and the SDK build, and the SDK-wide off switch.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    private static final String VERSION = "1.0";
    /**
     * Only disableGodel sets this and nothing clears it, so it stays true for the rest of the
     * process.
     */
    private boolean disabled = false;
    /**
     * Only stored and returned here; it stays 0 until a caller sets it.
     */
    private long backPressedTime = 0L;
    private String deviceId;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void disableGodel(String reason) {
        Logger.info("DeviceInfo", "Disabled: " + reason);
        disabled = true;
    }

    private NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which callers then treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected, for example one still connecting, also
        // counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Other types use the lowercased platform type name, so the type name MOBILE gives mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
    }

    /** The mobile network type (TelephonyManager.NETWORK_TYPE_*), 0 when not on a mobile network. */
    public int getNetworkTypeCode(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only mobile networks report their subtype here. Wi-Fi and no network both give 0.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtype() : 0;
    }

    public boolean shouldUseLocalAssets(Context context) {
        // Local assets are chosen only when no network is connected.
        return "none".equals(getConnectionType(context));
    }

    public void setBackPressedTime(long backPressedTime) {
        this.backPressedTime = backPressedTime;
    }

    public long getBackPressedTime() {
        return backPressedTime;
    }

    /**
     * All three version getters return the same constant.
     */
    public String getGodelVersion() {
        return VERSION;
    }

    public String getBuildVersion() {
        return VERSION;
    }

    public String getRemotesVersion() {
        return VERSION;
    }

    public String getDeviceId(Context context) {
        // The id is read once and cached, and later calls ignore their context. If the setting is
        // null, the lookup runs again on the next call.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /** The device id hashed with the given key; null before getDeviceId(Context) has run. */
    public String getDeviceId(String key) {
        // The key goes in front, so key k and id abc hash the string kabc. The result is a
        // 64-character hex string.
        return deviceId == null ? null : HashUtil.getInstance().hash(key + deviceId);
    }

    public String getScreenWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public String getScreenHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public String getScreenDensity(Context context) {
        // densityDpi is dots per inch, for example 480 on an xxhdpi screen.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return String.valueOf(metrics.densityDpi);
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isDevOptionsEnabled(Context context) {
        // A missing setting reads as 0, which counts as disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** The last known network location, or "unknown". */
    public Object getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Uses only the network provider's cached fix and requests no new one, so it may be
            // null, which gives unknown.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location.getLatitude() + "," + location.getLongitude() : "unknown";
        } catch (SecurityException e) {
            return "unknown";
        }
    }

    public static boolean isRooted() {
        // Checks only these two paths, so su installed anywhere else gives false.
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }
}
