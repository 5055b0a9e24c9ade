/*
 * Two static helpers: one checks whether the device lets the app set a wallpaper, the other builds
 * the intent that shares the app itself.
 */
package com.mivorio.dev660614.app747773;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ShareHelper
{
  private ShareHelper()
  {
  }

  /** True where the device has no wallpaper or the user may not change it (API 24 and up). */
  public static boolean isWallpaperDisabled()
  {
    // isSetWallpaperAllowed only exists from API 24, so older devices are always reported as
    // allowing wallpapers.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
      return false;
    // Reads the application instance, which is null until the Application's onCreate has run.
    WallpaperManager wm = WallpaperManager.getInstance(MivorioApplication.getInstance());
    return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
  }

  /** A chooser over a plain-text message that names the app and its package. */
  public static Intent createShareAppIntent( Context context )
  {
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.app_name));
    send.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.app_name) + " (" + context.getPackageName() + ")");
    return Intent.createChooser(send,context.getString(R.string.share_using));
  }
}
