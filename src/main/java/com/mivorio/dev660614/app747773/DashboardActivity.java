/*
 * Abstract base for dashboard screens: on creation it either hides the action bar title or finds
 * this screen's position in the activity class-name list, then sets up an optional content ad.
 * Menu selections go first to a share intent, then to ActivityHelper, then to the superclass.
 * Subclasses choose title and ad behaviour through the two abstract hooks.
 */
package com.mivorio.dev660614.app747773;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioActivity
{
  private ImageView backgroundImage;

  /**
   * Stays -1 when the title is hidden or when no listed class name matches this class.
   */
  int activityIndex = -1;

  protected abstract boolean hidesActionBarTitle();

  protected abstract boolean showsContentAd();

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    if (hidesActionBarTitle())
    {
      final ActionBar ab = getSupportActionBar();
      if (ab != null)
        ab.setDisplayShowTitleEnabled(false);
    }
    else
    {
      if (activityIndex == -1)
      {
        String [] classNames = getActivityClassNames();
        String thisName = getClass().getName();
        String packageName = getPackageName() + ".";
        activityIndex = -1;
        for (int i = 0, len = classNames.length ; i < len ; ++i)
        {
          // Entries are short names joined to the package, e.g. package "a.b" and entry "Foo" give
          // "a.b.Foo". getClass() gives the concrete subclass, so each subclass finds its own
          // entry.
          String testName = packageName + classNames[i];
          if (thisName.equals(testName))
          {
            activityIndex = i;
            break;
          }
        }
      }
    }

    if (showsContentAd())
    {
      // The lookup runs after super.onCreate, so it only finds the ad layout if a view containing
      // contentAdLayout is already set.
      LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
      AdHelper.setupContentAd(this,contentAdLayout);
    }
    AdHelper.onActivityCreated();
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getMenuInflater();
    if (inflater != null)
    {
      inflater.inflate(R.menu.dashboard_options_menu,menu);
    }
    // The share item is added in code after inflation and is always shown as an action.
    MenuItem item = menu.add(0,R.id.share,0, R.string.options_menu_share);
    if (item != null)
    {
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      item.setIcon(R.drawable.ic_share_black_24dp);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    boolean result;

    switch (item.getItemId())
    {
      case R.id.share:
        startActivity(ShareHelper.createShareAppIntent(this));
        result = true;
        break;
      default:
        // The superclass only sees items that ActivityHelper reports as not handled.
        if (!ActivityHelper.handleMenuItem(this,item))
        {
          result = super.onOptionsItemSelected(item);
        }
        else
        {
          result = true;
        }
        break;
    }
    return result;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
