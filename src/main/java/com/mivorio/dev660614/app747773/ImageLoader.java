/*
 * One shared loader from getInstance. A cache hit returns at once; a miss starts an asynchronous
 * Glide load whose result fills the cache and reaches an ImageViewLoadCallback. Callers must
 * handle both paths, as PhotoViewerFragment does by passing a cached drawable to the same
 * callback.
 */
package com.mivorio.dev660614.app747773;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads the app's asset photos through Glide (so GlideConfiguration applies), no larger than
 * BitmapSampler's limits, and keeps the results in a memory cache keyed by asset path.
 */
public final class ImageLoader
{
  private static ImageLoader instance;

  private final Context context;

  /** Sized in kilobytes: an eighth of the memory the VM may use. */
  private final LruCache<String,BitmapDrawable> cache =
    new LruCache<String,BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
      @Override
      protected int sizeOf( String key, BitmapDrawable value )
      {
        // Weighs entries in kilobytes to match the capacity: a 480x640 ARGB_8888 bitmap is
        // 1,228,800 bytes, so 1200. With 256 MB for the VM the capacity is 32768, room for about
        // 27 such photos.
        return value.getBitmap().getByteCount() / 1024;
      }
    };

  ImageLoader( Context context )
  {
    // Keeps the application context, so the shared loader never holds on to an activity.
    this.context = context.getApplicationContext();
  }

  public static synchronized ImageLoader getInstance( Context context )
  {
    if (instance == null)
      instance = new ImageLoader(context);
    return instance;
  }

  /**
   * Returns the cached drawable at once, or null after starting a load off the main thread that
   * caches the drawable and hands it to the callback on the main thread. Call on the main thread.
   */
  public BitmapDrawable loadBitmap( final String assetPath, final ImageViewLoadCallback callback )
  {
    BitmapDrawable cached = cache.get(assetPath);
    if (cached != null)
      return cached;
    // The cache is keyed by path alone, so a drawable loaded under earlier limits comes back even
    // after BitmapSampler changes; two misses for one path start two loads.
    Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().atMost()
      .into(new SimpleTarget<Bitmap>(BitmapSampler.maxWidth,BitmapSampler.maxHeight)
      {
        @Override
        public void onResourceReady( Bitmap bitmap, GlideAnimation<? super Bitmap> animation )
        {
          BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bitmap);
          cache.put(assetPath,drawable);
          callback.onBitmapLoaded(drawable);
        }
      });
    return null;
  }
}
