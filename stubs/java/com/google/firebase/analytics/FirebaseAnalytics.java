// Stand-in for Firebase's FirebaseAnalytics (no served release fits this code): the project's
// decompiled copy under its real name, handing events to the AppMeasurement stand-in.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Wraps an AppMeasurement delegate; every call below is forwarded to it.
 */
public final class FirebaseAnalytics
{
  public static class UserProperty {}
  
  public static class Param {
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String ITEM_CATEGORY = "item_category";
    public static final String PRICE = "price";
    public static final String CURRENCY = "currency";
    public static final String TRANSACTION_ID = "transaction_id";
  }
  
  public static class Event {}
  
  private final AppMeasurement a;
  
  public FirebaseAnalytics(AppMeasurement delegate)
  {
    com.google.android.gms.common.internal.zzx.zzz(delegate);
    a = delegate;
  }
  
  public static FirebaseAnalytics getInstance(Context context)
  {
    // Makes a new wrapper on each call, where the library returns one cached instance; the
    // AppMeasurement underneath is still shared.
    return new FirebaseAnalytics(AppMeasurement.getInstance(context));
  }
  
  /**
   * The event name and params go straight to the delegate, unchecked here.
   */
  public void logEvent(String name, Bundle params)
  {
    a.logEventInternal("app", name, params);
  }
}
