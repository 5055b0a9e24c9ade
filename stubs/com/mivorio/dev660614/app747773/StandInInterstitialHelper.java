// Stand-in for an ad network's interstitials: no ad network is built into this app, so this
// helper never has an ad to show, and every pending action runs at once.
package com.mivorio.dev660614.app747773;

import android.app.Activity;

public class StandInInterstitialHelper extends InterstitialHelperBase
{
  @Override
  protected boolean showAd( Activity activity )
  {
    return false;
  }

  @Override
  protected boolean canShow()
  {
    return false;
  }

  @Override
  protected int getActionTiming()
  {
    return ActionTiming.ON_FINISH_OR_FAIL;
  }

  @Override
  protected boolean isLoaded()
  {
    return false;
  }

  @Override
  protected void load()
  {
  }
}
