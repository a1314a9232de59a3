package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.b.df;

/**
 * Wraps a df delegate; every call below is forwarded to it.
 */
public final class a_2
{
  public static class c_2 {}
  
  public static class b_2 {}
  
  public static class a_3 {}
  
  private final df a;
  
  public a_2(df delegate)
  {
    com.google.android.gms.common.internal.c_2.a(delegate);
    a = delegate;
  }
  
  public static a_2 a(Context context)
  {
    return df.a(context).n();
  }
  
  /**
   * The event name and params go straight to the delegate, unchecked here.
   */
  public void a(String name, Bundle params)
  {
    a.m().a(name, params);
  }
}
