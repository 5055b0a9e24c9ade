/*
 * Four int codes, 0 through 3, that an interstitial helper returns from getActionTiming to say
 * when the action handed to showAdThen runs.
 */
package com.mivorio.dev660614.app747773;

/**
 * When an interstitial's pending action runs, as InterstitialHelperBase.getActionTiming() gives it.
 */
public final class ActionTiming
{
  /** At once, before any ad. */
  public static final int BEFORE_AD = 0;
  /** At once, as the ad shows. */
  public static final int ON_SHOW = 1;
  /** When the ad has been shown; not when it fails. */
  public static final int ON_FINISH = 2;
  /** When the ad has been shown or has failed. */
  public static final int ON_FINISH_OR_FAIL = 3;

  /**
   * Private: the class holds constants only.
   */
  private ActionTiming()
  {
  }
}
