/*
 * Answers by asking the package manager whether any activity resolves a given intent, and opens
 * the wallpaper picker intent directly.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper the installed apps offer.
 */
public final class WallpaperCompat
{
  private WallpaperCompat()
  {
  }

  /** An installed app takes images through ACTION_ATTACH_DATA ("Set as"). */
  public static boolean supportsSetAsChooser()
  {
    return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
  }

  /** An installed app offers a wallpaper picker. */
  public static boolean hasAlternativePicker()
  {
    return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  public static void openAlternativePicker( Activity activity )
  {
    // startActivity throws ActivityNotFoundException when nothing handles the intent, so
    // hasAlternativePicker should be true first.
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  private static boolean isHandled( Intent intent )
  {
    // An empty list means no installed activity takes the intent.
    return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent,0).isEmpty();
  }
}
