/*
 * Sets up each screen in a fixed order in onCreate, with subclasses answering hooks for theme,
 * layout, title and action bar. Menu items pass first through ActivityHelper, whose static helpers
 * also map a screen to its index in getActivityClassNames.
 */
package com.mivorio.dev660614.app747773;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme, sets the content layout and the title, and gives
 * ActivityHelper the first chance at options menu items.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
  protected boolean hidesActionBar()
  {
    return false;
  }

  /** Entries relative to the package: entry "Foo" is the class getPackageName() + ".Foo". */
  public abstract String[] getActivityClassNames();

  protected abstract void setContentLayout();

  protected String getAnalyticsScreenName()
  {
    return getClass().getSimpleName();
  }

  protected String getActivityTitle()
  {
    return String.valueOf(getTitle());
  }

  protected boolean showsInterstitialAd()
  {
    return false;
  }

  protected boolean isContentActivity()
  {
    return false;
  }

  /** Public: the platform's ContextThemeWrapper holds a hidden public method of this name. */
  public int getThemeResId()
  {
    // Having the same signature, this overrides that method at run time, so platform code calling
    // it gets the choice made here.
    return isContentActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
  }

  /** Shows the action bar's Up button, which ActivityHelper.handleMenuItem answers. */
  protected void setupNavigation()
  {
    ActionBar ab = getSupportActionBar();
    if (ab != null)
      ab.setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    // setTheme comes before super.onCreate, which creates the window decor from the current theme.
    setTheme(getThemeResId());
    super.onCreate(savedInstanceState);
    setContentLayout();
    setTitle(getActivityTitle());
    if (hidesActionBar())
    {
      ActionBar ab = getSupportActionBar();
      // Null when the theme gives no action bar; then there is nothing to hide.
      if (ab != null)
        ab.hide();
    }
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // ActivityHelper answers Up; anything it leaves goes on to the framework and to subclass
    // menus.
    return ActivityHelper.handleMenuItem(this,item) || super.onOptionsItemSelected(item);
  }

  public static class InterstitialTrigger
  {
    /** Whether an interstitial goes before the next screen; never for the mode "none". */
    public boolean shouldShowInterstitial( Activity activity, String mode )
    {
      // A null mode also counts as showing, since "none".equals(null) is false.
      return !"none".equals(mode);
    }
  }

  public static class ActivityHelper
  {
    /** Up finishes the screen; other items are left to the caller. */
    public static boolean handleMenuItem( Activity activity, MenuItem item )
    {
      // android.R.id.home is the id the action bar gives its Up button.
      if (item.getItemId() == android.R.id.home)
      {
        activity.finish();
        return true;
      }
      return false;
    }

    /** The activity's position in its getActivityClassNames(), or -1 when it is not there. */
    public static int findActivityIndex( MivorioActivity activity )
    {
      String [] classNames = activity.getActivityClassNames();
      String packageName = activity.getPackageName() + ".";
      // Compares full class names: with package com.a and entries {"Dashboard000",
      // "Gallery128969"}, an activity of class com.a.Gallery128969 gets 1. Classes outside the
      // application's package name never match.
      for (int i = 0 ; i < classNames.length ; ++i)
      {
        if (activity.getClass().getName().equals(packageName + classNames[i]))
          return i;
      }
      return -1;
    }
  }
}
