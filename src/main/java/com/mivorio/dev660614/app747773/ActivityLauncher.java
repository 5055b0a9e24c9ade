/*
 * Starts an intent at once, or hands the start to the shared interstitial helper as its pending
 * action.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens, behind an interstitial where the launching screen asks for one.
 */
public final class ActivityLauncher
{
  private ActivityLauncher()
  {
  }

  public static void start( final Activity activity, final Intent intent )
  {
    Runnable start = new Runnable()
    {
      @Override
      public void run()
      {
        activity.startActivity(intent);
      }
    };
    if (activity instanceof MivorioActivity && ((MivorioActivity)activity).showsInterstitialAd())
    {
      InterstitialHelperBase interstitial = AdHelper.getInterstitialHelper();
      // AdsTest has showAdThen return false, having already run the action, when no ad can show;
      // only a true result leads on to showAd.
      if (interstitial.showAdThen(start))
        interstitial.showAd(activity);
    }
    else
    {
      start.run();
    }
  }
}
