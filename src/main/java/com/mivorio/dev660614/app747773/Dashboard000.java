/*
 * Builds the launcher screen in setContentLayout: each name in activity_000_classes becomes a
 * component in the app package, a button labelled from the manifest, and a click that goes through
 * ActivityLauncher.
 */
package com.mivorio.dev660614.app747773;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The launcher: one button per entry of activity_000_classes, titled with that activity's label.
 */
public class Dashboard000 extends DashboardActivity
{
  @Override
  protected boolean hidesActionBarTitle()
  {
    return false;
  }

  @Override
  protected boolean showsContentAd()
  {
    return true;
  }

  @Override
  public String[] getActivityClassNames()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected void setContentLayout()
  {
    setContentView(R.layout.dashboard_000);
    LinearLayout buttons = findViewById(R.id.buttons);
    PackageManager pm = getPackageManager();
    for (String className : getActivityClassNames())
    {
      // Entry "Gallery128969" becomes the component getPackageName() + ".Gallery128969"; final
      // because the click listener captures it.
      final ComponentName component = new ComponentName(this,getPackageName() + "." + className);
      Button button = new Button(this);
      try
      {
        // Uses the activity's manifest label, such as "Gallery" in ScreensTest.
        button.setText(pm.getActivityInfo(component,0).loadLabel(pm));
      }
      catch( PackageManager.NameNotFoundException e )
      {
        // An entry with no matching manifest activity still gets a button, titled with the raw
        // entry.
        button.setText(className);
      }
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick( View v )
        {
          ActivityLauncher.start(Dashboard000.this,new Intent().setComponent(component));
        }
      });
      buttons.addView(button);
    }
  }
}
