/*
 * Covers the photo grid, the viewer and ImageLoader under Robolectric: thumbnail sizes and column
 * count, opening and swiping the viewer, caption state across recreation, and the canvas limits
 * that cap decodes. Photo checks wait for Glide through GlideLoadsFinish.idleAWhile. Tests that
 * move BitmapSampler's static limits put them back afterwards.
 */
package com.mivorio.dev660614.app747773;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest
{
  @Rule
  public final GlideLoadsFinish glideLoadsFinish = new GlideLoadsFinish();

  /**
   * Asset directory of the gallery's photos; photo_N.jpg sits at position N-1.
   */
  private static final String PHOTOS = "Gallery128969/gallery_747773_660614_128969/";

  /** The canvas limits before the test, which some tests change. */
  private final int maxWidth = BitmapSampler.maxWidth, maxHeight = BitmapSampler.maxHeight;

  @After
  public void restoreCanvasLimits()
  {
    // The limits are static, so a changed value would carry into every later test in the same run.
    BitmapSampler.maxWidth = maxWidth;
    BitmapSampler.maxHeight = maxHeight;
  }

  @Test
  @Config(qualifiers = "w1000dp-h1920dp-mdpi")
  public void gridShowsEveryThumbnailInColumnsFittedToTheDisplay()
  {
    Gallery128969 grid = Robolectric.buildActivity(Gallery128969.class).setup().visible().get();
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    // At mdpi a 1000 dp wide screen is 1000 px; four columns make each cell 1000 / 4 = 250 px
    // wide.
    assertEquals(4,((GridLayoutManager)recycler.getLayoutManager()).getSpanCount());
    // Each thumbnail keeps its photo's shape with the longer side 160: 480x640 becomes 120x160 and
    // 800x450 becomes 160x90.
    int[][] thumbnailSizes = {{160,120},{120,160},{160,90}};
    assertEquals(thumbnailSizes.length,recycler.getAdapter().getItemCount());
    for (int i = 0 ; i < thumbnailSizes.length ; ++i)
    {
      ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
      assertEquals(250,thumbnail.getLayoutParams().width);
      assertBitmapSize(thumbnailSizes[i][0],thumbnailSizes[i][1],thumbnail);
    }
  }

  @Test
  public void tapOpensTheViewerOnThatPhoto()
  {
    Gallery128969 grid = Robolectric.buildActivity(Gallery128969.class).setup().visible().get();
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    // Clicks the second cell; the viewer started from it must open on the same position.
    recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent open = shadowOf(grid).getNextStartedActivity();
    assertEquals(Gallery128969_Content.class.getName(),open.getComponent().getClassName());

    Gallery128969_Content viewer = Robolectric.buildActivity(Gallery128969_Content.class,open).setup().visible().get();
    assertEquals(1,viewer.viewPager.getCurrentItem());
    assertPage(viewer,1,480,640,"Green","A green photo, taller than it is wide.");
  }

  @Test
  public void swipeShowsTheNextPhoto()
  {
    Gallery128969_Content viewer = viewer().get();
    viewer.viewPager.setCurrentItem(2,true);
    // Lets the smooth-scroll animation run to its end before the page is checked.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals(2,viewer.viewPager.getCurrentItem());
    assertPage(viewer,2,800,450,"Blue","A blue photo in widescreen.");
  }

  @Test
  public void captionStateSurvivesRecreation()
  {
    ActivityController<Gallery128969_Content> controller = viewer();
    // First pass: captions start hidden and stay hidden after recreation, then the menu turns them
    // on. Second pass: shown survives recreation too.
    for (int visibility : new int[] {View.INVISIBLE,View.VISIBLE})
    {
      assertEquals(visibility,caption(controller.get()).getVisibility());
      controller.recreate();
      // Runs what recreation posted to the main looper before the new page is read.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(visibility,caption(controller.get()).getVisibility());
      controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.captions));
    }
  }

  @Test
  public void fullSizeDecodeStaysWithinTheCanvasLimits()
  {
    // Smaller than photo_3's 800x450, so the decode must shrink it.
    BitmapSampler.maxWidth = 300;
    BitmapSampler.maxHeight = 200;
    // A new loader, not the shared one, so no cached drawable from another test comes back instead
    // of a load.
    ImageView view = load(new ImageLoader(RuntimeEnvironment.getApplication()),PHOTOS + "photo_3.jpg");
    Bitmap bitmap = bitmap(view);
    assertTrue(bitmap.getWidth() <= 300 && bitmap.getHeight() <= 200);
  }

  @Test
  public void canvasLimitsAreRecordedFromAHardwareCanvasOnly()
  {
    MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(RuntimeEnvironment.getApplication(),null);
    // A plain Canvas is not hardware-accelerated, so the limits must stay as they were.
    layout.onDraw(new Canvas());
    assertEquals(maxWidth,BitmapSampler.maxWidth);
    layout.onDraw(new Canvas()
    {
      @Override public boolean isHardwareAccelerated() { return true; }
      @Override public int getMaximumBitmapWidth() { return 4096; }
      @Override public int getMaximumBitmapHeight() { return 8192; }
    });
    assertEquals(4096,BitmapSampler.maxWidth);
    assertEquals(8192,BitmapSampler.maxHeight);
  }

  @Test
  public void loadFinishingAfterItsCellWasRecycledLeavesTheCellAlone()
  {
    // Limits no other test uses, so that Glide has nothing cached and the load finishes later.
    BitmapSampler.maxWidth = 100;
    BitmapSampler.maxHeight = 100;
    // A loader of its own, so both loads miss its cache.
    ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
    String first = PHOTOS + "photo_2.jpg", second = PHOTOS + "photo_1.jpg";
    ImageView cell = load(loader,first);
    // Recycles the cell: it now waits for another path, so the first path's result must not land
    // in it.
    cell.setTag(second);
    // A second view waiting for the same path is called back in the same pass as the cell.
    bitmap(load(loader,first));
    assertNull(cell.getDrawable());
    assertEquals(second,cell.getTag());
  }

  /**
   * Returns the controller, not the activity, so a test can recreate it.
   */
  private static ActivityController<Gallery128969_Content> viewer()
  {
    return Robolectric.buildActivity(Gallery128969_Content.class).setup().visible();
  }

  private static View page( Gallery128969_Content viewer, int position )
  {
    // Reads the page fragment the viewer's adapter keeps for that position.
    return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
  }

  private static TextView caption( Gallery128969_Content viewer )
  {
    return page(viewer,viewer.viewPager.getCurrentItem()).findViewById(R.id.caption);
  }

  private static void assertPage( Gallery128969_Content viewer, int position, int width, int height, String title, String caption )
  {
    View page = page(viewer,position);
    assertBitmapSize(width,height,page.findViewById(R.id.photo));
    assertEquals(title,((TextView)page.findViewById(R.id.title)).getText().toString());
    assertEquals(caption,((TextView)page.findViewById(R.id.caption)).getText().toString());
  }

  private static void assertBitmapSize( int width, int height, ImageView view )
  {
    Bitmap bitmap = bitmap(view);
    // Glide's own default for a JPEG is RGB_565: GlideConfiguration, from the manifest, asks for ARGB_8888.
    assertEquals(Bitmap.Config.ARGB_8888,bitmap.getConfig());
    assertEquals(width,bitmap.getWidth());
    assertEquals(height,bitmap.getHeight());
  }

  private static ImageView load( ImageLoader loader, String path )
  {
    ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    view.setTag(path);
    // A null return proves the path was not cached, so the callback is what fills the view.
    assertNull(loader.loadBitmap(path,new ImageViewLoadCallback(view,path)));
    return view;
  }

  /** Glide decodes off the main thread and posts back to it: idle the main looper until it has. */
  private static Bitmap bitmap( ImageView view )
  {
    // Up to 200 rounds of about 20 ms; the assert after it fails if the drawable never came.
    for (int i = 0 ; i < 200 && view.getDrawable() == null ; ++i)
      GlideLoadsFinish.idleAWhile();
    assertNotNull(view.getDrawable());
    return ((BitmapDrawable)view.getDrawable()).getBitmap();
  }
}
