// Stand-in for Google's measurement service (AppMeasurement), to which FirebaseAnalytics hands its
// events: it writes each event to the log and sends nothing.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppMeasurement {

    private static AppMeasurement instance;

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        Log.d("FA", "Logging event (" + origin + "): " + name + ", " + params);
    }
}
