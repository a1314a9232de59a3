/*
 * Sets Glide to prefer ARGB_8888 decoding and registers no extra components.
 */
package com.teldetra.android.utility;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
      builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
      // MemoryCacheAdapter keeps no bitmaps in memory, so every load comes from disk or network.
      builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.MemoryCacheAdapter());
  }

  @Override
  public void registerComponents(Context context, Glide glide) {

  }

}
