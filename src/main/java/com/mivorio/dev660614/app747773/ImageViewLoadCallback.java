/*
 * Guards a view against late loads by matching the path it was made for against the view's tag.
 */
package com.mivorio.dev660614.app747773;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo into its view, unless the view has since been given another path to show
 * (a recycled grid cell): the view's tag names the path it waits for.
 */
public class ImageViewLoadCallback
{
  private final ImageView view;
  private final String assetPath;

  public ImageViewLoadCallback( ImageView view, String assetPath )
  {
    this.view = view;
    this.assetPath = assetPath;
  }

  public void onBitmapLoaded( BitmapDrawable drawable )
  {
    if (assetPath.equals(view.getTag()))
    {
      view.setImageDrawable(drawable);
      // Clearing the tag makes a second delivery for the same path, from another load, leave the
      // view as it is.
      view.setTag(null);
    }
  }
}
