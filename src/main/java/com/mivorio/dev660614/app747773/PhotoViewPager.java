/*
 * A ViewPager that notes the page requested through setCurrentPage before moving there; the field
 * is a boxed Integer, so null means nothing is pending.
 */
package com.mivorio.dev660614.app747773;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager
{
  /** The page asked for by setCurrentPage, until onPageSelected clears it. */
  Integer pendingSelection;

  public PhotoViewPager( Context context, AttributeSet attrs )
  {
    super(context,attrs);
  }

  public void setCurrentPage( int page, boolean smoothScroll )
  {
    pendingSelection = page;
    setCurrentItem(page,smoothScroll);
  }
}
