/*
 * Checks the app's ad wiring under Robolectric: every screen puts a StandInBannerView first in its
 * ad slot, and the interstitial base class runs its pending action exactly once, at the moment
 * each ActionTiming code names.
 */
package com.mivorio.dev660614.app747773;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
  /**
   * Lets the screens' photo loads finish so they do not hold up later tests.
   */
  @Rule
  public final GlideLoadsFinish glideLoadsFinish = new GlideLoadsFinish();

  @Test
  public void everyScreenShowsTheStandInBanner()
  {
    Class<?>[] screens = {Dashboard000.class,Gallery128969.class,Gallery128969_Content.class};
    for (Class<?> screen : screens)
    {
      Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().visible().get();
      // The banner is taken as the ad slot's first child and must also be on screen.
      View banner = ((LinearLayout)activity.findViewById(R.id.contentAdLayout)).getChildAt(0);
      assertTrue(screen.getSimpleName(),banner instanceof StandInBannerView && banner.isShown());
    }
  }

  @Test
  public void interstitialRunsItsActionOnceAtTheTimeItsStatusGives()
  {
    // BEFORE_AD: the action has run by the time showAdThen returns, and the finish that follows
    // does not run it again.
    Interstitial ad = new Interstitial(ActionTiming.BEFORE_AD,true);
    assertTrue(ad.showAdThen(ad.action));
    assertEquals(1,ad.runs.get());
    ad.onShowFinished();
    assertEquals(1,ad.runs.get());

    // ON_FINISH with no ad to show: showAdThen returns false yet still runs the action once.
    ad = new Interstitial(ActionTiming.ON_FINISH,false);
    assertFalse(ad.showAdThen(ad.action));
    assertEquals(1,ad.runs.get());

    ad = new Interstitial(ActionTiming.ON_SHOW,true);
    assertTrue(ad.showAdThen(ad.action));
    assertEquals(1,ad.runs.get());

    // ON_FINISH: a failure leaves the action waiting; the first finish runs it, and a second
    // finish does not.
    ad = new Interstitial(ActionTiming.ON_FINISH,true);
    assertTrue(ad.showAdThen(ad.action));
    ad.onShowFailed();
    assertEquals(0,ad.runs.get());
    ad.onShowFinished();
    ad.onShowFinished();
    assertEquals(1,ad.runs.get());

    // ON_FINISH_OR_FAIL: the failure runs it, so the finish after it adds nothing and the count
    // stays 1.
    ad = new Interstitial(ActionTiming.ON_FINISH_OR_FAIL,true);
    assertTrue(ad.showAdThen(ad.action));
    assertEquals(0,ad.runs.get());
    ad.onShowFailed();
    ad.onShowFinished();
    assertEquals(1,ad.runs.get());
  }

  /** An ad network whose timing and readiness the test sets. */
  private static final class Interstitial extends InterstitialHelperBase
  {
    final AtomicInteger runs = new AtomicInteger();
    final Runnable action = runs::incrementAndGet;
    private final int timing;
    private final boolean canShow;

    Interstitial( int timing, boolean canShow )
    {
      this.timing = timing;
      this.canShow = canShow;
    }

    @Override protected boolean showAd( Activity activity ) { return canShow; }
    @Override protected boolean canShow() { return canShow; }
    @Override protected int getActionTiming() { return timing; }
    /**
     * Readiness follows canShow as well, and load does nothing, so no ad is ever fetched.
     */
    @Override protected boolean isLoaded() { return canShow; }
    @Override protected void load() { }
  }
}
