/*
 * Owns one lazily created interstitial helper for the whole process and keeps an ad loaded:
 * onActivityCreated loads one when none is ready, and onInterstitialDone always loads the next.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The app's side of its ads: the content banner and the interstitial helper, both from the
 * stand-in ad network in stubs/.
 */
public final class AdHelper
{
  private static InterstitialHelperBase interstitialHelper;

  private AdHelper()
  {
  }

  public static void setupContentAd( Activity activity, LinearLayout contentAdLayout )
  {
    // A screen without an ad slot passes null and gets no banner.
    if (contentAdLayout != null)
      contentAdLayout.addView(new StandInBannerView(activity));
  }

  static synchronized InterstitialHelperBase getInterstitialHelper()
  {
    // Synchronized so two threads asking at the same moment still share one helper.
    if (interstitialHelper == null)
      interstitialHelper = new StandInInterstitialHelper();
    return interstitialHelper;
  }

  static void onActivityCreated()
  {
    InterstitialHelperBase helper = getInterstitialHelper();
    if (!helper.isLoaded())
      helper.load();
  }

  /** After an interstitial has shown, failed or been passed by, the next one loads. */
  static void onInterstitialDone()
  {
    getInterstitialHelper().load();
  }
}
