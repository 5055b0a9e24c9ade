/*
 * Drives the launcher, grid and viewer screens through clicks, long presses and menu items, and
 * checks the intents they start. It covers sharing, wallpaper copies, the storage permission, the
 * wallpaper-changed toast and the file provider. setUp installs a recording media store, so the
 * wallpaper copies can be checked by their paths and by the URIs handed back.
 */
package com.mivorio.dev660614.app747773;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
  @Rule
  public final GlideLoadsFinish glideLoadsFinish = new GlideLoadsFinish();

  private static final String PHOTOS = "Gallery128969/gallery_747773_660614_128969/";
  /**
   * Root of the app's file provider URIs; an asset's path is appended, as in PROVIDER + PHOTOS +
   * "photo_1.jpg".
   */
  private static final String PROVIDER = "content://com.mivorio.dev660614.app747773.provider.FileAssetProvider/";

  private Application app;
  /** The paths of the photos the app registers with the media store, in order. */
  private final List<String> mediaInserts = new ArrayList<>();

  /**
   * Runs before each test, so every test starts with an empty insert list and a freshly registered
   * provider.
   */
  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    // Robolectric's own media store refuses the _data column that an app targeting 28 may write.
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,new ContentProvider()
    {
      @Override public boolean onCreate() { return true; }
      // The other provider calls return null or 0; the tests read only what insert records.
      @Override public Cursor query( Uri u, String[] p, String s, String[] a, String o ) { return null; }
      @Override public String getType( Uri u ) { return null; }
      @Override public int delete( Uri u, String s, String[] a ) { return 0; }
      @Override public int update( Uri u, ContentValues v, String s, String[] a ) { return 0; }
      // Each insert records the copy's file path and answers with an id equal to the number of
      // inserts so far: the first copy gets id 1, as the wallpaper test expects.
      @Override public Uri insert( Uri u, ContentValues v )
      {
        mediaInserts.add(v.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(u,mediaInserts.size());
      }
    });
  }

  @Test
  public void launcherShowsGalleryButtonThatStartsTheGallery()
  {
    Dashboard000 launcher = Robolectric.buildActivity(Dashboard000.class).setup().visible().get();
    // The first button belongs to the first entry of activity_000_classes and carries its manifest
    // label.
    Button button = (Button)((LinearLayout)launcher.findViewById(R.id.buttons)).getChildAt(0);
    assertEquals("Gallery",button.getText().toString());
    button.performClick();
    // The gallery is started straight from the click.
    assertEquals(Gallery128969.class.getName(),shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void shareItemOffersTheAppAsText()
  {
    // Not made visible: the options menu is built by hand on a RoboMenu instead.
    Dashboard000 launcher = Robolectric.buildActivity(Dashboard000.class).setup().get();
    Menu menu = new RoboMenu(launcher);
    launcher.onCreateOptionsMenu(menu);
    assertTrue(launcher.onOptionsItemSelected(menu.findItem(R.id.share)));
    Intent send = chooserTarget(launcher,"Share using");
    // The chooser wraps a plain-text send whose text names the app and its package.
    assertEquals(Intent.ACTION_SEND,send.getAction());
    assertEquals("text/plain",send.getType());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Photo Gallery"));
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
  }

  @Test
  public void upFinishesTheGridAndTheViewer()
  {
    // Builds both screens first, then checks each in turn.
    Activity[] screens = {grid(),viewer(0)};
    for (Activity screen : screens)
    {
      ActionBar ab = ((MivorioActivity)screen).getSupportActionBar();
      // setupNavigation must have turned on the Up button on both screens.
      assertTrue((ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
      // Up returns true and finishes the screen through ActivityHelper.handleMenuItem.
      assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
      assertTrue(screen.isFinishing());
    }
  }

  @Test
  public void sharingAPhotoOffersItsProviderUri()
  {
    Gallery128969 grid = grid();
    // The second cell's menu shares photo_2; the viewer's share item shares the photo on its
    // current page, here position 2, photo_3.
    longPressAndChoose(cell(grid,1),"Share");
    assertSharesPhoto(grid,"photo_2.jpg");

    Gallery128969_Content viewer = viewer(2);
    Menu menu = new RoboMenu(viewer);
    viewer.onCreateOptionsMenu(menu);
    viewer.onOptionsItemSelected(menu.findItem(R.id.share));
    assertSharesPhoto(viewer,"photo_3.jpg");
  }

  @Test
  public void longPressOnTheViewersPhotoOpensItsMenu()
  {
    Gallery128969_Content viewer = viewer(1);
    // The long press lands on the page's photo view, which the fragment registered for the context
    // menu.
    longPressAndChoose(viewer.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.photo),"Share");
    assertSharesPhoto(viewer,"photo_2.jpg");
  }

  @Test
  public void setAsWallpaperCopiesThePhotoAndOffersTheNewMediaUri() throws IOException
  {
    // With storage already granted, the copy happens at once.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Gallery128969 grid = grid();
    longPressAndChoose(cell(grid,1),"Set as wallpaper");
    // The first insert is the copy made for the grid's second photo.
    File copy = new File(mediaInserts.get(0));
    assertEquals("wallpaper.jpg",copy.getName());
    // The copy goes to the public Pictures directory and matches the asset byte for byte.
    assertTrue(copy.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
    assertArrayEquals(asset("photo_2.jpg"),Files.readAllBytes(copy.toPath()));
    Intent attach = chooserTarget(grid,"Set as");
    assertEquals(Intent.ACTION_ATTACH_DATA,attach.getAction());
    // The Set-as target is the media URI from the recording provider, id 1 for the first insert.
    assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,1),attach.getData());

    Gallery128969_Content viewer = viewer(0);
    Menu menu = new RoboMenu(viewer);
    viewer.onCreateOptionsMenu(menu);
    viewer.onOptionsItemSelected(menu.findItem(R.id.set_as_wallpaper));
    // A second copy gets a new name, wallpaper1.jpg, rather than replacing the first.
    assertEquals("wallpaper1.jpg",new File(mediaInserts.get(1)).getName());
    // The viewer at position 0 copies photo_1.
    assertArrayEquals(asset("photo_1.jpg"),Files.readAllBytes(new File(mediaInserts.get(1)).toPath()));
    assertEquals(Intent.ACTION_ATTACH_DATA,chooserTarget(viewer,"Set as").getAction());
  }

  @Test
  public void setAsWallpaperAsksForStorageFirst() throws IOException
  {
    Gallery128969 grid = grid();
    longPressAndChoose(cell(grid,2),"Set as wallpaper");
    // No permission yet: the app asks with request code 2 and copies nothing.
    assertEquals(2,shadowOf(grid).getLastRequestedPermission().requestCode);
    assertTrue(mediaInserts.isEmpty());

    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Delivering the grant for request 2 completes the held-back copy of the third cell's photo_3.
    grid.onRequestPermissionsResult(2,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
      new int[] {PackageManager.PERMISSION_GRANTED});
    assertArrayEquals(asset("photo_3.jpg"),Files.readAllBytes(new File(mediaInserts.get(0)).toPath()));
  }

  @Test
  public void afterARefusalTheStorageRequestIsExplainedFirst()
  {
    // With a rationale due, the app shows an explanation dialog before asking.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
    Gallery128969 grid = grid();
    longPressAndChoose(cell(grid,0),"Set as wallpaper");
    // No request yet: the dialog must be answered first.
    assertNull(shadowOf(grid).getLastRequestedPermission());
    ((android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The request follows the positive button only after the main looper has run what the click
    // posted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2,shadowOf(grid).getLastRequestedPermission().requestCode);
  }

  @Test
  public void wallpaperChangeIsReportedOnceAndOnlyWhenTheAppMadeIt()
  {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Gallery128969 grid = grid();
    Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
    // A wallpaper change the app did not make shows no toast.
    grid.sendBroadcast(changed);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0,ShadowToast.shownToastCount());

    // With no app to take the set-as chooser or to pick a wallpaper, the photo is set directly.
    shadowOf(app).checkActivities(true);
    longPressAndChoose(cell(grid,0),"Set as wallpaper");
    // Two broadcasts after one wallpaper set by the app must give a single toast.
    grid.sendBroadcast(changed);
    grid.sendBroadcast(changed);
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly one toast, carrying the app's confirmation text.
    assertEquals(1,ShadowToast.shownToastCount());
    assertEquals("Wallpaper set.",ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void viewerOffersNoWallpaperWhereTheDeviceForbidsIt()
  {
    Menu menu = new RoboMenu(app);
    // By default the viewer's menu includes the wallpaper item.
    viewer(0).onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(R.id.set_as_wallpaper));

    // Once the device forbids setting wallpapers, a new viewer leaves the item out.
    shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
    menu = new RoboMenu(app);
    viewer(0).onCreateOptionsMenu(menu);
    assertNull(menu.findItem(R.id.set_as_wallpaper));
  }

  @Test
  public void providerServesThePhotosToOtherApps() throws IOException
  {
    Uri uri = Uri.parse(PROVIDER + PHOTOS + "photo_1.jpg");
    byte[] photo = asset("photo_1.jpg");
    // The provider's cursor reports the asset's name, byte length, JPEG type and, in DATA, the
    // bare file name.
    try (Cursor c = app.getContentResolver().query(uri,null,null,null,null))
    {
      assertTrue(c.moveToFirst());
      assertEquals("photo_1.jpg",c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
      assertEquals(photo.length,c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE)));
      assertEquals("image/jpeg",c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
      assertEquals("photo_1.jpg",c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
    }
    try (AssetFileDescriptor afd = app.getContentResolver().openAssetFileDescriptor(uri,"r"))
    {
      // Reads exactly the descriptor's length and checks that it equals the asset's bytes.
      byte[] read = new byte[(int)afd.getLength()];
      try (InputStream in = afd.createInputStream())
      {
        assertEquals(read.length,in.readNBytes(read,0,read.length));
      }
      assertArrayEquals(photo,read);
    }
    Uri missing = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");
    // A path with no asset behind it fails with FileNotFoundException naming the URI.
    FileNotFoundException e = assertThrows(FileNotFoundException.class,
      () -> app.getContentResolver().openAssetFileDescriptor(missing,"r"));
    assertEquals("Unable to open " + missing,e.getMessage());
  }

  private static Gallery128969 grid()
  {
    // setup() and visible() run the lifecycle to resumed and attach the window, so views get laid
    // out and clicks work.
    return Robolectric.buildActivity(Gallery128969.class).setup().visible().get();
  }

  private static Gallery128969_Content viewer( int position )
  {
    // index_position picks the page the viewer opens on.
    Intent intent = new Intent().putExtra("index_position",position);
    return Robolectric.buildActivity(Gallery128969_Content.class,intent).setup().visible().get();
  }

  private static View cell( Gallery128969 grid, int position )
  {
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  /** A long press, then a tap on the context menu's item with that title. */
  private static void longPressAndChoose( View view, String title )
  {
    // performLongClick must be consumed; the context menu then shows as an AlertDialog whose
    // ListView holds the item titles.
    assertTrue(view.performLongClick());
    ListView items = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0 ; i < items.getAdapter().getCount() ; ++i)
    {
      if (title.equals(items.getAdapter().getItem(i).toString()))
      {
        shadowOf(items).performItemClick(i);
        return;
      }
    }
    // Fails the test when no item carries the title.
    throw new AssertionError("no context menu item " + title);
  }

  /** The intent inside the chooser the activity started last, skipping media scans. */
  private static Intent chooserTarget( Activity activity, String title )
  {
    // Takes the next intent the activity started, so successive calls consume started intents in
    // order.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
    assertEquals(title,chooser.getStringExtra(Intent.EXTRA_TITLE));
    // Returns the intent the chooser wraps.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private static void assertSharesPhoto( Activity activity, String photo )
  {
    Intent send = chooserTarget(activity,"Share using");
    assertEquals(Intent.ACTION_SEND,send.getAction());
    assertEquals("image/jpeg",send.getType());
    // The shared stream is the provider URI of the photo's asset path.
    assertEquals(Uri.parse(PROVIDER + PHOTOS + photo),send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  private byte[] asset( String photo ) throws IOException
  {
    // The expected bytes come straight from the app's assets.
    try (InputStream in = app.getAssets().open(PHOTOS + photo))
    {
      return in.readAllBytes();
    }
  }
}
