/*
 * Gives every RecyclerView item the same grid_padding on all four sides.
 */
package com.mivorio.dev660614.app747773;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even padding around each grid cell.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration
{
  private final int padding;

  public PaddingItemDecoration( Context context )
  {
    padding = context.getResources().getDimensionPixelSize(R.dimen.grid_padding);
  }

  @Override
  public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state )
  {
    // Offsets add up between neighbours: with 8 px padding two cells sit 16 px apart, but 8 px
    // from the list's edges.
    outRect.set(padding,padding,padding,padding);
  }
}
