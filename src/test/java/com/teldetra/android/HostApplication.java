package com.teldetra.android;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, on a machine without Play services: binding the advertising-id
 * service fails there, as on a device that lacks it, instead of waiting forever for a connection
 * (the Facebook SDK's install ping would otherwise hold an AsyncTask thread in every test).
 */
public class HostApplication extends ApplicationController {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
