// Stand-in for an ad network's banner: a plain solid strip where a banner ad would show.
package com.mivorio.dev660614.app747773;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StandInBannerView extends View
{
  public StandInBannerView( Context context )
  {
    super(context);
    setBackgroundColor(0xFFFFC107);
    int height = (int)(50 * context.getResources().getDisplayMetrics().density);
    setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
  }
}
