/*
 * Base for interstitial ad helpers: showAdThen stores a runnable and runs it before the ad, when
 * showing, when showing is not possible, or later from onShowFinished or onShowFailed, as
 * getActionTiming decides. Each path that runs the action also calls AdHelper.onInterstitialDone.
 * Subclasses supply showing, readiness, loading and timing; the static audio fields and receiver
 * are shared by every helper.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	static AudioItem lastAudioItem;
	static boolean audioPaused;
	static Context appContext;
	private Runnable pendingAction;

	static AudioServiceReceiver audioReceiver;

	boolean ready = true;

	/**
	 * Clears the action after it runs, so a later finish or failure callback finds nothing to
	 * repeat.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean showAd(Activity activity);

	protected abstract boolean canShow();

	protected abstract int getActionTiming();

	protected abstract boolean isLoaded();

	protected abstract void load();

	protected void onDismissed()
	{
	}

	protected final void onShowFailed()
	{
		// Only ON_FINISH_OR_FAIL runs the action on failure; ON_FINISH runs it only through
		// onShowFinished.
		if (getActionTiming() == ActionTiming.ON_FINISH_OR_FAIL)
		{
			runPendingAction();
		}
		AdHelper.onInterstitialDone();
	}

	protected final void onShowFinished()
	{
		if (getActionTiming() == ActionTiming.ON_FINISH || getActionTiming() == ActionTiming.ON_FINISH_OR_FAIL)
		{
			runPendingAction();
		}
		AdHelper.onInterstitialDone();
	}

	public final boolean showAdThen(Runnable runnable)
	{
		pendingAction = runnable;

		if (getActionTiming() == ActionTiming.BEFORE_AD)
		{
			runPendingAction();
			AdHelper.onInterstitialDone();
		}

		// When no ad can be shown, the action runs at once and false is returned.
		boolean canShow = canShow();
		if (!canShow || getActionTiming() == ActionTiming.ON_SHOW)
		{
			runPendingAction();
			AdHelper.onInterstitialDone();
		}
		return canShow;
	}

	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				final String action = "";
				if (action.equals(intent.getAction()))
				{

					String audioPlayStateStr = intent.getStringExtra("");
					AudioService.PlayState audioPlayState
							= AudioService.PlayState.valueOf(audioPlayStateStr);

					switch (audioPlayState)
					{
						case Paused:
							if (audioPaused)
							{
								lastAudioItem = intent.getParcelableExtra("");
								audioPaused = false;
							}
							break;
					}
				}
			}
		}
	}

}
