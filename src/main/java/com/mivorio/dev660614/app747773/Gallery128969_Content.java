/*
 * Shows the photos listed in the Gallery128969 resource arrays as a swipeable pager, one
 * PhotoViewerFragment per photo, each loaded from an asset path built from a fixed folder plus the
 * listed file name. PhotoPagerAdapter creates the fragments and keeps weak references to the live
 * ones. This lets the caption menu item and the page-scroll callbacks push the shared
 * captionsVisible flag to every page, and the flag survives recreation through the saved-state
 * bundle. The menus lead to sharing through a content URI or to setting a wallpaper. Setting a
 * wallpaper first asks for storage permission, then copies the asset to the public pictures folder
 * and hands a MediaStore URI to a chooser, falling back to WallpaperManager. A receiver registered
 * in onCreate and removed in onDestroy reports a wallpaper change only while wallpaperPending is
 * set.
 */
package com.mivorio.dev660614.app747773;

import android.Manifest;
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery128969_Content extends MivorioActivity implements ViewPager.OnPageChangeListener 
{
	// Members ----------------------------------------------------------------
	
	private static MivorioActivity.InterstitialTrigger interstitialTrigger = new MivorioActivity.InterstitialTrigger();
	
	/**
	 * Context menu items are all added with item id 0, so onContextItemSelected tells them apart
	 * only by these group ids.
	 */
	private final static int	MENU_GROUP_WALLPAPER	= 1;
	private final static int	MENU_GROUP_CAPTIONS		= 2;
	private final static int	MENU_GROUP_SHARE		= 3;

	/**
	 * Custom pager whose setCurrentPage and pendingSelection are used in onCreate and
	 * onPageSelected.
	 */
	PhotoViewPager	viewPager;

/**
*	Index of the currently viewed photo
*/
	int		currentPosition			= -1;
	
/**
*	Handles swipe inputs and provides photos to display
*/
	PhotoPagerAdapter	pagerAdapter;

// General configuration	
/**
*	If true intent values are used to control initial view state
*/
	private boolean		applyIntentIndex			= true;

/**
*	If true options to set as wallpaper will be shown
*/
	private boolean		wallpaperSupported			= !ShareHelper.isWallpaperDisabled();
	
/**
*	If true photos can be shared
*/
	private boolean		shareEnabled				= true;

/**
*	If true options to caption control are shown
*/
	private boolean		captionsDefault				= false;
	
/**
*	Receives intents from the system indicating a new wallpaper has been set
*/
	private final BroadcastReceiver 	wallpaperReceiver
										= new WallpaperChangedReceiver();

/**
*	If true a wallpaper has been set and we expect the device to broadcast
*	that a change has occurred
*/
	private boolean		wallpaperPending			= false;
	
/**
*	If true caption text is shown when a view is loaded
*/
	private boolean		captionsVisible				= captionsDefault;

	/**
	 * Set to 2 just before each permission request; onRequestPermissionsResult matches the literal
	 * 2, so the two values must stay equal.
	 */
	private int storagePermissionRequestCode;

/**
*	Loads photos
*/
	private ImageLoader photoLoader = null;
	
	// Nested classes ---------------------------------------------------------
	
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Only the direct WallpaperManager path in applyWallpaper sets the flag, so wallpaper
			// changes made through the chooser or by other apps show no toast.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully,
												Toast.LENGTH_LONG).show();
				// Cleared so that a second broadcast for the same change does not repeat the
				// toast.
				wallpaperPending = false;
			}
		}
	}
	
/**
*	Provides views to the pager viewer item 
*/
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
	// Members --------------------------------------------------------------
	
/**
*	Maps item index to fragment instance
*/
		Map<Integer, WeakReference<Fragment>>	fragmentRefs
								= new HashMap<Integer, WeakReference<Fragment>>();
	
	// C'tor ----------------------------------------------------------------
	
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
	// Pager item actions ---------------------------------------------------
		
		@Override
		public final void destroyItem(ViewGroup container, int position,
														Object object)
		{
			super.destroyItem(container, position, object);
			// The map entry stays in place with an emptied reference, so later lookups get null
			// from get() until instantiateItem stores a new one.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}
		
/**
*	Returns the number of views in the pager adapter
*/
		@Override
		public final int getCount()
		{
			// Reads the array on every call; both the caption loop in onOptionsItemSelected and
			// applyItemState call this for their bounds.
			Resources res = Gallery128969_Content.this.getResources();
			String[] photoFiles =
					res.getStringArray(R.array.Gallery128969_photo_files);
			return photoFiles.length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			// Returns null when resources or any array is missing; titles and captions must have
			// at least as many entries as photoFiles, or indexing them throws.
			PhotoViewerFragment fragment = null;
			Resources res = Gallery128969_Content.this.getResources();
			if (res != null)
			{
				String[] photoFiles =
					res.getStringArray(R.array.Gallery128969_photo_files);
				String[] titles =
					res.getStringArray(R.array.Gallery128969_photo_titles);
				String[] captions =
					res.getStringArray(R.array.Gallery128969_photo_captions);
				if ((photoFiles != null) && (titles != null) &&
													(captions != null))
				{
					// The same prefix is used by getImagePath, so the viewer, share and wallpaper
					// paths all point at the same asset.
					String assetPath =
							"Gallery128969/gallery_747773_660614_128969/" +
															photoFiles[position];
					fragment = PhotoViewerFragment.newInstance(assetPath,
								titles[position], captions[position],
								Gallery128969_Content.this.captionsVisible,
								Gallery128969_Content.this.photoLoader);
				}
			}
			return fragment;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// Super returns the fragment already held for this position or builds one through
			// getItem; replacing the weak reference keeps the map pointing at the current
			// instance.
			Object object = super.instantiateItem(container, position);
			if (object != null)
			{
				// Relies on getItem only ever producing PhotoViewerFragment instances.
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
				{
					fragmentRef.clear();
				}
				fragmentRefs.put(position, 
								new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}
	
	// Manifest activity overrides ------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setupNavigation();
	// Restore captions visibility to saved state value or fall back to default
		if (savedInstanceState != null)
		{
			// A saved bundle without the key yields true, while a fresh start uses
			// captionsDefault, which is false.
			this.captionsVisible = savedInstanceState.getBoolean(
														"CaptionState", true);
		}
		else
		{
			this.captionsVisible = captionsDefault;
		}
		
		// Fetched before the adapter is created, because getItem passes it to every new fragment.
		photoLoader = ImageLoader.getInstance(this);
		
	// Set up wallpaper changed broadcast receiver
		IntentFilter wallpaperFilter
								= new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.pager);
		// Converts 16 dp to pixels and truncates; for example, a density of 2.0 gives 32 px and
		// 1.5 gives 24 px.
		final int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				16, // Page margin in dp.
				getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// An index_position of -1, or no extras, leaves the pager on its first page.
		if (applyIntentIndex)
		{
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int index = -1;
			if (extras != null)
			{
			// Retrieve required photo index from bundle if provided
				index = extras.getInt("index_position", -1);
			}
		// If a value has been provided select the specified item
			if (index != -1)
			{					
				viewPager.setCurrentPage(index, false);
			}
		}

		LinearLayout contentAdLayout =
					findViewById(
												R.id.contentAdLayout);
		AdHelper.setupContentAd(this, contentAdLayout);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
// Inflate the menu from xml
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
// Omit disabled options
		if (menu != null)
		{
			// captionsDefault is never set to true in this class, so the captions item is always
			// removed here.
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperSupported)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
// Add share item if sharing is enabled
		if (shareEnabled)
		{
			// Added in code with R.id.share so that onOptionsItemSelected routes it like an item
			// inflated from the menu file.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share,
							Menu.NONE, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the default branch defers to the superclass; every handled id returns true.
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.captions:
				// Flips the shared flag first so fragments created later through getItem start in
				// the new state.
				captionsVisible = !captionsVisible;
				int currentItem = viewPager.getCurrentItem();
				// The visible page changes with animation; the loop below updates other live pages
				// without animation, and pages whose reference has been cleared are skipped.
				applyItemState(currentItem, captionsVisible, true);
				for (int index = 0; (index < pagerAdapter.getCount()); index++)
				{
					WeakReference<Fragment> fragmentRef =
							pagerAdapter.fragmentRefs.get(index);
					PhotoViewerFragment fragment =
							(fragmentRef != null) ?
							(PhotoViewerFragment)fragmentRef.get() : null;
					if ((index != currentItem) && (fragment != null))
					{
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}					
				break;
			case R.id.set_as_wallpaper:
				requestStorageAndSetWallpaper();
				break;
			case R.id.share:
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
	
		if (wallpaperSupported)
		{
			// Group ids, not item ids, decide the action in onContextItemSelected.
			menu.add(MENU_GROUP_WALLPAPER, 0, 0,
						R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(MENU_GROUP_SHARE, 0, 0,
					R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;
		// Items are resolved against the page shown when the menu item is picked.
		int viewIndex = viewPager.getCurrentItem();
		if (viewIndex != -1)
		{
			switch (item.getGroupId())
			{			
				case MENU_GROUP_WALLPAPER:
					if (wallpaperSupported)
					{
						requestStorageAndSetWallpaper();
					}
					break;
				case MENU_GROUP_SHARE:
					if (shareEnabled)
					{
						Intent shareIntent =
								createShareIntent(viewIndex);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				case MENU_GROUP_CAPTIONS:
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// The key must match the reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	// Restore captions visibility to saved state value or fall back to default
		if (savedInstanceState != null)
		{
			// Falls back to true when the key is absent, matching the read in onCreate.
			this.captionsVisible = savedInstanceState.getBoolean(
														"CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    protected void onStart() 
    {
		super.onStart();
    }

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

    @Override
    protected void onStop() 
    {
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	protected boolean showsInterstitialAd()
	{
		// The decision rests on the static trigger shared by every instance of this activity.
		return interstitialTrigger.shouldShowInterstitial(this, "none");
	}

	@Override
	public int getThemeResId()
	{
		// Only the two unpinned detail themes are swapped for their pinned variants; any other
		// theme is returned unchanged.
		int baseTheme = super.getThemeResId();
		
	// Use the pinned variant of the detail theme
		if (baseTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			baseTheme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (baseTheme == R.style.DetailOverrides_UnpinnedNoImage)
		{
			baseTheme = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return baseTheme;
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isContentActivity()
	{
		return true;
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Gallery128969_activity_title);
	}

	@Override
	public String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getAnalyticsScreenName()
	{
		return "Photo";
	}

	// ViewPager change listeners ---------------------------------------------
    @Override
    public void onPageScrollStateChanged(int state){}

	@Override
	public void onPageScrolled(int position, float offsetPercent, int offsetPixels)
	{
	// Update captions to match target state ahead of time.
		applyItemState(position, captionsVisible, false);
		applyItemState(position + 1, captionsVisible, false);
	}
	
	@Override
	public void onPageSelected(int position)
	{
	// Final adjustment for scroll completion.
		viewPager.pendingSelection = null;
		applyItemState(position, captionsVisible, false);
	}

	// Guts -------------------------------------------------------------------
	
/**
*	Adjusts the state of the specified item if it is active
*
*	@param	position		index of the item to adjust
*	@param	captionVisible	if true caption text should be made visible
*	@param	animate			if true apply rendering changes with animation
*/
	private void applyItemState(int position, boolean captionVisible,
			boolean animate)
	{
	// Apply a caption visibility change if the item is available
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)
					pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null)
			{
				fragment.setCaptionVisible(captionVisible, animate);
			}
		}
	}

/**
*	Copy the specified file from the assets to the target file
*
*	@param	source		AssetFileDescriptor that provides a reference to the
*						source asset
*	@param	target		target file
*	@throws	IOException	thrown if an error occurs
*/
	private static void copyAssetToFile(AssetFileDescriptor source, File target)
																throws IOException
	{
		InputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try
		{
			// Copies in 8 KB chunks; each write uses only the readBytes actually read, so a short
			// final chunk is not padded.
			byte []buffer = new byte[8192];
			inputStream = new BufferedInputStream(source.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(target));
			int readBytes = -1;
			while ((readBytes = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, readBytes);
			}
		}
		catch(IOException e)
		{
			// The error is logged and rethrown, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				// The streams are closed in the finally block whether or not the copy succeeded.
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private static String uniqueFileUri(String directory, String baseName,
											String extension)
	{
		String pathName = baseName + extension;
		File testPath = new File(directory, pathName);
		int counter = 0;
		while(testPath.exists())
		{
			counter++;
			pathName = baseName + counter + extension;
			testPath = new File(directory, pathName);
		}
		return "file://" + directory + 
											File.separator + pathName;
	}
	
	/**
	 * Creates an intent to share the specified photo 
	 * 
	 * @param index	index of the photo to share
	 */
	private Intent createShareIntent(int index)
	{
		Intent intent = null;
	// Attempt to share photo file if sharing is enabled
		if (shareEnabled)
		{
			// The stream extra is a content URI made from the app provider's authority plus the
			// asset-relative path, so the receiving app reads the asset through that provider.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			String imagePath = getImagePath(index);
			if (imagePath != "")
			{
				share.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse("content://com.mivorio.dev660614.app747773.provider.FileAssetProvider/" + imagePath)
				);
			}
			else
			{
				share = null;
			}
			intent = share;
		}
	// Add chooser title if the intent is valid
		if (intent != null)
		{
			// Wrapping in a chooser happens only when an intent was built; with sharing disabled
			// or no path, the result is null.
			intent = Intent.createChooser(intent,
											getString(R.string.share_using));
		}
		return intent;
	}

	/**
	 * Returns the image path (relative to the assets root) of the specified image index
	 * 
	 * @param imageIndex	index of the photo to return the path of
	 */
	private String getImagePath(int imageIndex)
	{
		String imagePath = "";
		
		Resources res = getResources();
		// Any index outside the array, such as -1 or the array length, gives an empty path.
		String[] photoFiles = res.getStringArray(R.array.Gallery128969_photo_files);
		
	// Provide the photo at the specified index
		if ((imageIndex >= 0) && (imageIndex < photoFiles.length))
		{
			if (photoFiles[imageIndex] != "")
			{
				imagePath = "Gallery128969/gallery_747773_660614_128969/" + photoFiles[imageIndex];
			}
		}
		return imagePath;
	}
	
	private void applyWallpaper(int index)
	{
		// The first branch sets the wallpaper directly from the asset stream. The second saves a
		// copy of the asset, finds or creates its MediaStore entry and offers an ATTACH_DATA
		// chooser, falling back to an alternative picker or a direct set.
		if (wallpaperSupported)
		{
			// Pre-Gingerbread devices set the wallpaper directly
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
												!WallpaperCompat.supportsSetAsChooser())
			{
				String imagePath = getImagePath(index);
				if (imagePath != "")
				{
					// Set before setStream so that the resulting broadcast shows the success
					// toast; the catch resets it.
					wallpaperPending = true;
					try (InputStream stream =
							getResources().getAssets().open(imagePath))
					{
						WallpaperManager wm =
							WallpaperManager.getInstance(this);
						wm.setStream(stream);
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				Intent wpIntent;
				String imagePath = getImagePath(index);
				if (imagePath != "")
				{
					// wallpaperSupported is true in this branch, so the copy is named wallpaper
					// plus the asset's extension.
					Uri imageUri = saveImage(index, wallpaperSupported);
					if (imageUri == null)
					{
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
						return;
					}
					File photoFile = new File(imageUri.getPath());
					String path = photoFile.getAbsolutePath();
					// Looks up an existing MediaStore row whose DATA column equals the saved path.
					Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {path}, null);
						Uri photoUri = null;
						if (cursor != null && cursor.moveToFirst()) {
						int photoId = cursor.getInt(
							cursor.getColumnIndex(MediaStore.Images.Media._ID));
						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(photoId));
					} else if (photoFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					}
					// The cursor is closed on both paths after its id has been read.
					if (cursor != null)
					{
						cursor.close();
					}
					if (photoUri != null)
					{
						wpIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wpIntent.setDataAndType(photoUri, "image/*");
						wpIntent.putExtra("mimeType", "image/*");
						// Grants let the app picked in the chooser read the MediaStore URI.
						wpIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						wpIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						wpIntent = Intent.createChooser(wpIntent,
							getString(R.string.set_as_chooser_title));
						// NEW_TASK on the chooser intent itself, added after wrapping, so the flag
						// applies to the chooser.
						wpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							startActivity(wpIntent);
						}
						catch(ActivityNotFoundException e)
						{
							// Reached when no activity handles the chooser intent; the alternative
							// picker is tried before a direct set from the asset.
							if (WallpaperCompat.hasAlternativePicker())
							{
								WallpaperCompat.openAlternativePicker(this);
							}
							else
							{
								try
								{
									if (imagePath != "")
									{
										// The same direct set as the first branch, so a success
										// still produces the toast.
										wallpaperPending = true;
										try (InputStream stream =
												getResources().getAssets().open(imagePath))
										{
											WallpaperManager wm =
												WallpaperManager.getInstance(this);
											wm.setStream(stream);
										}
										catch (IOException innerE)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException innerMostE)
								{
								//	quietly fail
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void requestStorageAndSetWallpaper()
	{
		storagePermissionRequestCode = 2;
		// With the permission already granted, the wallpaper is applied at once for the current
		// page; otherwise the flow continues in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dl =
					new DialogInterface.OnClickListener() {
					
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								ActivityCompat.requestPermissions(Gallery128969_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequestCode);
							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
							default:
								break;
						}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message)
					.setPositiveButton(android.R.string.ok, dl)
					.setNegativeButton(android.R.string.cancel, dl)
					.create()
					.show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					storagePermissionRequestCode);
			}
		}
		else
		{
			applyWallpaper(viewPager.getCurrentItem());
		}
	}

	private Uri saveImage(int index, boolean forWallpaper)
	{
		Uri savedImageUri = null;
		
		String imagePath = getImagePath(index);
		if (imagePath != "")
		{
			Uri imageSource = Uri.parse(imagePath);
			if(imageSource != null)
			{
				// For an asset path ending in photo.png, the name is photo.png and the extension
				// .png; for a wallpaper this becomes wallpaper and .png.
				String saveFileName = imageSource.getLastPathSegment();
				String saveFileExt = saveFileName.substring(
									saveFileName.lastIndexOf("."));
				if (forWallpaper)
				{
					if ((saveFileName != null) &&
						(!"".equals(saveFileName)))
					{
						saveFileExt = saveFileName.substring(saveFileName.lastIndexOf("."));
						saveFileName = "wallpaper";
					}
					else
					{
						saveFileName = "wallpaper";
						saveFileExt = ".jpg";
					}
				}
				else if ((saveFileName == null) || "".equals(saveFileName))
				{
					saveFileName = "image";
					saveFileExt = ".jpg";
				}
				File saveFolder;
				// Uses the public Pictures directory from API 8 on, and builds the same folder
				// under the storage root before that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					saveFolder = new File(
						Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
							File.separator +
							"Bart Simpson Supreme");
				}
				else
				{
					saveFolder = new File(Environment.getExternalStorageDirectory() + 
						File.separator +
						"Pictures" + File.separator +
						"Bart Simpson Supreme");
				}
				// Creates the folder and any missing parents on first use.
				if (!saveFolder.exists())
				{
					saveFolder.mkdirs();
				}
				
				String saveFileUri =
					saveFolder.getAbsolutePath();
				if (saveFileUri != null)
				{
					saveFileUri = uniqueFileUri(saveFileUri, saveFileName, saveFileExt);
				}
				if (saveFileUri != null)
				{
					savedImageUri = Uri.parse(saveFileUri);
				}
				File saveFile = null;
				if (savedImageUri != null)
				{
					saveFile = new File(savedImageUri.getPath());
				}
				if (saveFile != null)
				{
					try
					{
						// openFd throws an IOException for assets stored compressed; that lands in
						// the catch and the method returns null.
						copyAssetToFile(getResources().getAssets()
							.openFd(imagePath), saveFile);
						// Asks the media scanner to index the new file so that gallery apps and
						// the MediaStore query in applyWallpaper can find it.
						sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						savedImageUri = null;
					}
				}
			}
		}
		return savedImageUri;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {
		switch (requestCode) {
			// Matches the request code set in requestStorageAndSetWallpaper.
			case 2:
				// grantResults is empty when the request was interrupted, so nothing happens then
				// or on denial.
				if (grantResults.length > 0 && grantResults[0] ==
					PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
