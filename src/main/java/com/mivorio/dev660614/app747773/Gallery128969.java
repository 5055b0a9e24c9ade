/*
 * Shows a grid of photo thumbnails from bundled assets, with a long-press menu to set a photo as
 * wallpaper or share it. onCreate registers a wallpaper-changed receiver, which onDestroy
 * unregisters. It then sizes the thumbnails from the display and attaches PhotoAdapter, whose view
 * holders load thumbnails through ImageLoader and open Gallery128969_Content on tap. Setting a
 * wallpaper first checks storage write permission and keeps the chosen position in
 * selectedPosition until the permission callback. It then copies the asset into a public pictures
 * folder, resolves a MediaStore URI and offers an attach-data chooser, with WallpaperManager as a
 * fallback. wallpaperJustSet links the direct WallpaperManager path to the receiver's success
 * toast.
 */
package com.mivorio.dev660614.app747773;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery128969 extends MivorioActivity
{
  PhotoAdapter photoAdapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Set to 2 just before a request is made; onRequestPermissionsResult only handles that code
   * itself.
   */
  int permissionRequestCode;

  /**
   * Static, so one trigger is shared by every instance of this activity and outlives a single
   * instance.
   */
  private static final MivorioActivity.InterstitialTrigger interstitialTrigger = new MivorioActivity.InterstitialTrigger();

  int activityIndex = -1;

  private int lastSelectedIndex = -1;

  /**
   * Position waiting for the permission result; it is read again in onRequestPermissionsResult.
   */
  private int selectedPosition;

  /**
   * Read once when the instance is created; it gates the wallpaper menu entry, its handler and
   * setPhotoAsWallpaper.
   */
  private boolean wallpaperEnabled = !ShareHelper.isWallpaperDisabled();

  private boolean shareEnabled = true;

  /**
   * Set only around direct WallpaperManager.setStream calls, so the chooser path never produces
   * the success toast.
   */
  private boolean wallpaperJustSet = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  @Override
  protected final boolean hidesActionBar()
  {
    return false;
  }

  @Override
  public final String[] getActivityClassNames()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String getAnalyticsScreenName()
  {
    return "Photo Index";
  }

  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Gallery128969_activity_title);
  }

  @Override
  protected final boolean showsInterstitialAd()
  {
    return interstitialTrigger.shouldShowInterstitial(this,"none");
  }

  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Computed in onCreate before the adapter exists; PhotoViewHolder reads it to size each cell.
   */
  private int thumbnailSize = 0;

  private int spanCount = 0;

  /**
   * 1 selects a grid with padding decoration; 0 or any other value gives a plain vertical list.
   */
  private int layoutType = 1;

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected( MenuItem item )
  {
    boolean result;
    // onCreateContextMenu stores the adapter position as the item id and the action as the group
    // id (1 wallpaper, 3 share). A position of -1 means the holder was not bound, so the item is
    // passed on.
    int position = item.getItemId();
    if (position == -1)
    {
      result = super.onContextItemSelected(item);
    }
    else
    {
      result = true;
      switch (item.getGroupId())
      {
        case 1: //wallpaper
          if (wallpaperEnabled)
          {
            // Request code and position are saved before any permission flow starts, so the
            // asynchronous callback can resume with the same photo.
            permissionRequestCode = 2;
            selectedPosition = position;
            int permissionCheck = ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
              // When a rationale is due, a dialog asks first; only OK goes on to request
              // permission, and Cancel leaves the wallpaper unchanged.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                  @Override
                  public final void onClick( DialogInterface dialog, int which )
                  {
                    switch (which)
                    {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery128969.this,new String [] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
                        break;
                      case DialogInterface.BUTTON_NEGATIVE: // no real action to be taken; just moving on.
                        break;
                    }
                  }
                };
                new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok,listener).setNegativeButton(android.R.string.cancel,listener).create().show();
              }
              else
              {
                ActivityCompat.requestPermissions(this,new String [] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
              }
            }
            else
            {
              // With permission already granted, the wallpaper is set at once without a callback.
              setPhotoAsWallpaper(position);
            }
          }
          break;
        // Group 2 is consumed with no action.
        case 2:
          break;
        case 3: //share
          if (shareEnabled)
          {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            // add the file to the intent
            String photoPath = getPhotoAssetPath(position);
            if (photoPath != "")
            {
              // The asset path is appended to the provider URI, and FileAssetProvider strips the
              // leading slash to get the asset name back, e.g.
              // ".../FileAssetProvider/Gallery128969/.../a.jpg".
              Uri imageFileUri = Uri.parse("content://com.mivorio.dev660614.app747773.provider.FileAssetProvider/" + photoPath);
              shareIntent.putExtra(Intent.EXTRA_STREAM,imageFileUri);
              shareIntent = Intent.createChooser(shareIntent,getString(R.string.share_using));
            }
            else
            {
              shareIntent = null;
            }

            if (shareIntent != null)
              startActivity(shareIntent);
          }
          break;
        default:
          result = super.onContextItemSelected(item);
          break;
      }
    }
    return result;
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);

    // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
    // that was never registered throws IllegalArgumentException.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver,filter);

    if (activityIndex == -1)
    {
      activityIndex = ActivityHelper.findActivityIndex(this);
    }
    setupNavigation();
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The cell starts at a third of the shorter side, and the span count is then rounded up so
      // cells fill the width. For 1080x1920: min(360,640)=360, 1080/360=3 exactly, so the size is
      // 360. For 1000x1500: 333 gives 3 columns, 3 < 3.003 becomes 4, and the size is 1000/4=250.
      thumbnailSize = Math.min(d.getWidth() / 3,d.getHeight() / 3);
      spanCount = d.getWidth() / thumbnailSize;
      if (spanCount < ((double)d.getWidth() / thumbnailSize))
      {
        ++spanCount;
      }
      thumbnailSize = d.getWidth() / spanCount;

      // define fixed cell size for improved performance.
      recyclerView.setHasFixedSize(true);


      // choose the proper layout...
      switch (layoutType)
      {
        case 0:
          // create the layout manager
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          // create the layout manager
          layoutManager = new GridLayoutManager(this,spanCount);
          break;
        default:
          // create the layout manager
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      photoAdapter = new PhotoAdapter(this);

      // Padding is added only for the grid layout.
      if (layoutType == 1)
        recyclerView.addItemDecoration(new PaddingItemDecoration(this));

      recyclerView.setAdapter(photoAdapter);

    }

    // The content ad is set up even when the recycler view is missing from the layout.
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdHelper.setupContentAd(this,contentAdLayout);
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  /**
   * Callback received when a permissions request has been completed.
   */
  @Override
  public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
  {
    switch (requestCode)
    {
      // A cancelled request delivers empty arrays, so the length check keeps index 0 from being
      // read when no result exists.
      case 2:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setPhotoAsWallpaper(selectedPosition);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        break;
    }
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

  /**
   * Inner adapter that reads the outer activity's resources and thumbnailSize. Its positions also
   * index Gallery128969_photo_files in getPhotoAssetPath, so both arrays must list the photos in
   * the same order.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter
  {
    private ImageLoader thumbnailLoader = null;

    /**
     * Thumbnail file names, resolved under the same asset folder that getPhotoAssetPath uses.
     */
    String [] photoFiles = getResources().getStringArray(R.array.Gallery128969_photo_index_files);

    private Context context;
    private final LayoutInflater inflater;

    public PhotoAdapter( Context context )
    {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      thumbnailLoader = ImageLoader.getInstance(context);
    }

    @Override
    public final int getItemCount()
    {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
      PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

      if (viewHolder != null && viewHolder.thumbnailView != null)
      {
        String fileName = "Gallery128969/gallery_747773_660614_128969/"+ photoFiles[position];
        // pass the image view to the thumbnailLoader so it can be populated from the cache
        ImageViewLoadCallback cb = new ImageViewLoadCallback(viewHolder.thumbnailView,fileName) ;
        // The tag marks the file this view expects while a load is pending; it is cleared when
        // loadBitmap returns a bitmap straight away.
        viewHolder.thumbnailView.setTag(fileName);
        BitmapDrawable bitmap = thumbnailLoader.loadBitmap(fileName,cb);
        if (bitmap != null)
        {
          viewHolder.thumbnailView.setImageDrawable(bitmap);
          viewHolder.thumbnailView.setTag(null);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
      // attachToRoot is false because RecyclerView attaches the view itself.
      View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,parent,false);
      return new PhotoViewHolder(photoView);
    }


    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
      View.OnCreateContextMenuListener
    {
      ImageView thumbnailView = null;
      public PhotoViewHolder( View v )
      {
        super(v);
        v.setOnClickListener(this);

        // The long-press menu is wired up only if at least one of its actions is enabled.
        if (wallpaperEnabled || shareEnabled)
          v.setOnCreateContextMenuListener(this);


        thumbnailView = v.findViewById(R.id.thumbnail);

        if (thumbnailView != null)
        {
          // Forces every cell to a thumbnailSize square.
          thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize));
        }
      }

      @Override
      public final void onClick( View v )
      {
        int position = getAdapterPosition();
        try
        {
          // The content activity is looked up by name at run time; if the class is absent, the tap
          // does nothing.
          Class<?> contentClass = Class.forName("com.mivorio.dev660614.app747773.Gallery128969_Content");

          Intent contentIntent = new Intent(Gallery128969.this,contentClass);
          contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          contentIntent.putExtra("index_position",position);
          ActivityLauncher.start(Gallery128969.this,contentIntent);
        }
        catch( ClassNotFoundException e )
        {
        }
      }

      @Override
      public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
      {
        // position is stored as the item id
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)       menu.add(1,position,0,R.string.photo_context_menu_wallpaper);
        if (shareEnabled)           menu.add(3,position,0,R.string.photo_context_menu_share);
      }

    }
  }

  /**
   * Uses one of two paths. Below Gingerbread without chooser support, the asset is streamed
   * straight into WallpaperManager. Otherwise the asset is copied to public storage and offered to
   * an attach-data chooser.
   */
  private void setPhotoAsWallpaper( int position )
  {
    if (wallpaperEnabled)
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
        && !WallpaperCompat.supportsSetAsChooser())
      {
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "")
        {
          // Set before setStream so the wallpaper-changed broadcast shows the success toast; reset
          // when the stream fails.
          wallpaperJustSet = true;
          try (InputStream is = getResources().getAssets().open(photoPath))
          {
            WallpaperManager.getInstance(this).setStream(is);
          }
          catch( IOException ex )
          {
            wallpaperJustSet = false;
            Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
          }
        }
      }
      else
      {
        // save first
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "")
        {
          Uri imageFileUri = null;
          Uri tempUri = copyPhotoToPictures(position,wallpaperEnabled);
          if (tempUri == null)
          {
            Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
            return;
          }
          File tempFile = new File(tempUri.getPath());
          String filePath = tempFile.getAbsolutePath();

          // An existing MediaStore row for this path is reused through its id; otherwise a row is
          // inserted if the file exists. The cursor is closed after either branch.
          Cursor cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String [] {MediaStore.MediaColumns._ID},
            MediaStore.Images.Media.DATA + "=? ",new String [] {filePath},null);
          if (cursor != null && cursor.moveToFirst())
          {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
          }
          else if (tempFile.exists())
          {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA,filePath);
            imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
          }
          if (cursor != null)
            cursor.close();
          if (imageFileUri != null)
          {
            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.setDataAndType(imageFileUri,"image/*");
            setAsIntent.putExtra("mimeType","image/*");
            // The chooser target gets read and write access to the MediaStore URI through these
            // grant flags.
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(setAsIntent,getString(R.string.set_as_chooser_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
              startActivity(chooserIntent);
            }
            catch( ActivityNotFoundException ex )
            {
              // With no activity to handle the chooser, an alternative picker is tried first, then
              // a direct setStream.
              if (WallpaperCompat.hasAlternativePicker())
                WallpaperCompat.openAlternativePicker(this);
              else
              {
                try
                {
                  if (photoPath != "")
                  {
                    wallpaperJustSet = true;
                    try (InputStream is = getResources().getAssets().open(photoPath))
                    {
                      WallpaperManager.getInstance(this).setStream(is);
                    }
                    catch( IOException ex1 )
                    {
                      wallpaperJustSet = false;
                      Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch( NullPointerException npe )
                {
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The position must be inside the photo_files array, otherwise the lookup throws. For example,
   * an entry "p1.jpg" becomes "Gallery128969/gallery_747773_660614_128969/p1.jpg".
   */
  private String getPhotoAssetPath( int position )
  {
    String [] photoFiles = getResources().getStringArray(R.array.Gallery128969_photo_files);
    String photoPath = photoFiles[position];
    String basePath = "Gallery128969/gallery_747773_660614_128969/";
    return photoPath != ""
      ? basePath + photoPath
      : "";
  }

  private Uri copyPhotoToPictures( int position, boolean forWallpaper )
  {
    final String PICTURES_FOLDER = "Bart Simpson Supreme";

    Uri outputFileUri = null;
    File outputFile;

    String assetPath = getPhotoAssetPath(position);
    if (assetPath != "")
    {
      String fileName;
      String fileNamePrefix;
      String fileNameSuffix;
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        fileName = assetUri.getLastPathSegment();

        int lastDotIndex = fileName.lastIndexOf('.');
        fileNameSuffix = fileName.substring(lastDotIndex);
        fileNamePrefix = fileName;
        if (forWallpaper)
        {
          fileNamePrefix = "wallpaper";
          if (fileName != null && !"".equals(fileName))
          {
            fileNameSuffix = fileName.substring(fileName.lastIndexOf("."));
          }
          else
          {
            fileNamePrefix = "wallpaper";
            fileNameSuffix = ".jpg";
          }
        }
        else
        {
          if (fileName == null || "".equals(fileName))
          {
            fileNamePrefix = "image";
            fileNameSuffix = ".jpg";
          }
        }

        // figure out where the final (top level) storage folder is.
        File picturesFolder;
        // From Froyo on, the platform's public Pictures directory is used; before that the same
        // path is built under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            File.separator + PICTURES_FOLDER);
        }
        else
        {
          picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + PICTURES_FOLDER);
        }
        if (!picturesFolder.exists())
          picturesFolder.mkdirs();

        // get a proper file name to use:
        String outputFilePath = picturesFolder.getAbsolutePath();
        if (outputFilePath != null)
        {
          outputFilePath = buildUniqueFileUri(outputFilePath,fileNamePrefix,fileNameSuffix);
        }

        // get the file and setup the uri
        outputFile = null;
        if (outputFilePath != null)
        {
          outputFileUri = Uri.parse(outputFilePath);
          if (outputFileUri != null)
            outputFile = new File(outputFileUri.getPath());
        }
        if (outputFile != null)
        {
          try
          {
            AssetManager am = getResources().getAssets();
            AssetFileDescriptor afd = am.openFd(assetPath);

            copyAssetToFile(afd,outputFile);

            // The media scanner broadcast makes the copy visible to other apps, and
            // setPhotoAsWallpaper relies on it being indexable.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,outputFileUri);
            this.sendBroadcast(intent);
          }
          catch( IOException e )
          {
            e.printStackTrace();
            outputFileUri = null;
          }
        }
      }
    }

    return outputFileUri;
  }

  private static String buildUniqueFileUri( String folderPath, String filePrefix, String fileSuffix )
  {
    String fileName = filePrefix + fileSuffix;

    int index = 0;
    File f = new File(folderPath,fileName);
    while (f.exists())
    {
      ++index;
      fileName = filePrefix + index + fileSuffix;
      f = new File(folderPath,fileName);
    }
    return "file://" + folderPath + File.separator + fileName;
  }

  /**
   * Copies the asset in 8192-byte chunks through buffered streams; streams are closed in finally,
   * and errors are printed and rethrown to the caller.
   */
  private static void copyAssetToFile( AssetFileDescriptor afd, File outputFile ) throws IOException
  {
    final int BUFFER_SIZE = 8192;

    InputStream inputStream = null;
    OutputStream outputStream = null;
    try
    {
      byte [] buffer = new byte[BUFFER_SIZE];
      inputStream = new BufferedInputStream(afd.createInputStream());
      int n;
      outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      while ((n = inputStream.read(buffer)) != -1)
      {
        outputStream.write(buffer,0,n);
      }
    }
    catch( IOException e )
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null)
          outputStream.close();
      }
      catch( IOException e )
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Handles ACTION_WALLPAPER_CHANGED. It toasts only when this activity set the wallpaper
   * directly, then clears the flag so each set produces at most one toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive( Context context, Intent intent )
    {
      if (wallpaperJustSet)
      {
        Toast.makeText(context,R.string.wallpaper_set_successfully,Toast.LENGTH_LONG).show();
        wallpaperJustSet = false;
      }
    }
  }
}
