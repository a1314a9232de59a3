/*
 * Starts the app under Robolectric as it starts on a device: the advertising-id service cannot be
 * bound, and the Facebook SDK is initialised before ApplicationController.onCreate runs.
 */
package com.teldetra.android;

import com.facebook.FacebookSdk;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, on a machine without Play services. The host runs no content
 * provider before the app, so the Facebook SDK is started here as its FacebookInitProvider starts it
 * on a device. Binding the advertising-id service fails, as on a device that lacks it, instead of
 * waiting forever for a connection (the Facebook SDK's install ping would otherwise hold an AsyncTask
 * thread in every test).
 */
public class HostApplication extends ApplicationController {

    @Override
    public void onCreate() {
        // Declared first, so it is already in force for everything started after it.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
