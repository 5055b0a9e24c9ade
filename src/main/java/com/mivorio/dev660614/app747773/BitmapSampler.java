/*
 * Two static limits, package-visible so MaxTextureSizeLinearLayout can write them and tests can
 * set and restore them.
 */
package com.mivorio.dev660614.app747773;

/**
 * The largest bitmap a canvas can draw, which ImageLoader keeps its loads within.
 * MaxTextureSizeLinearLayout records the real limits on its first hardware-accelerated draw;
 * until then 2048, a texture size that every device draws.
 */
public final class BitmapSampler
{
  static int maxWidth = 2048;
  static int maxHeight = 2048;

  private BitmapSampler()
  {
  }
}
