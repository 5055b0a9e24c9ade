/*
 * Starts whatever activity the manifest marks as launcher, not a fixed class. It prints the title
 * and then every shown TextView on the screen, depth first, marking clickable ones as buttons.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the launcher activity that the
 * manifest names, under Robolectric, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
  @Test
  public void start() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Loads the class by name so the test follows the manifest; a manifest without a launcher
    // leaves the launch intent null.
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher,launch).setup().visible().get();
    System.out.println("Screen: " + activity.getTitle());
    print(activity.findViewById(android.R.id.content));
  }

  private static void print( View view )
  {
    // Buttons are clickable TextViews, so they print with a [button] prefix.
    if (view instanceof TextView && view.isShown())
      System.out.println((view.isClickable() ? "[button] " : "") + ((TextView)view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0 ; i < ((ViewGroup)view).getChildCount() ; ++i)
        print(((ViewGroup)view).getChildAt(i));
  }
}
