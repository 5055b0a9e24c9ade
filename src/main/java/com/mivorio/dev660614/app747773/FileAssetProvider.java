/*
 * Read-only content provider that serves bundled assets, using the URI path without its leading
 * slash as the asset name. The open methods return the asset's file descriptor directly. query
 * returns one row with display name, MIME type and data, plus size when the asset can be measured.
 * Every type is reported as image/jpeg, and insert, update and delete change nothing.
 * Gallery128969 builds share URIs in this form.
 */
package com.mivorio.dev660614.app747773;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
  /**
   * Set in onCreate and read by both open methods and by query.
   */
  private AssetManager assets;

  private static String getOpenFailureMessage( Uri uri )
  {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file,uri);
  }

  @Override
  public int delete( Uri uri, String selection, String[] selectionArgs )
  {
    return 0;
  }

  @Override
  public String getType( Uri uri )
  {
    return "image/jpeg";
  }

  @Override
  public Uri insert( Uri uri, ContentValues initialValues )
  {
    return null;
  }

  @Override
  public boolean onCreate()
  {
    assets = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile( Uri uri, String mode ) throws FileNotFoundException
  {
    // For example, a path "/dir/a.jpg" becomes the asset name "dir/a.jpg". AssetManager.openFd
    // throws IOException for assets it cannot map, and that is rethrown as FileNotFoundException
    // with a readable message.
    String filename = uri.getPath().substring(1);
    if (filename == null)
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    try
    {
      return assets.openFd(filename);
    }
    catch( IOException e )
    {
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile( Uri uri, String mode )
  {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile( Uri uri, String mimeTypeFilter, Bundle opts ) throws FileNotFoundException
  {
    String filename = uri.getPath().substring(1);
    if (filename == null)
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    try
    {
      return assets.openFd(filename);
    }
    catch( IOException e )
    {
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    }
  }

  @Override
  public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
  {
    // Stays 0 if the asset cannot be opened, which drops the SIZE column below.
    long length = 0;
    String filename = uri.getPath().substring(1);
    if (filename != null)
    {
      try
      {
        AssetFileDescriptor afd = assets.openFd(filename);
        if (afd != null)
        {
          length = afd.getLength();
          // The descriptor is opened only to read its length, so it is closed right away.
          afd.close();
        }
      }
      catch( IOException e )
      {
      }
    }
    // For a 52000-byte asset there are four columns with SIZE 52000. For an asset that cannot be
    // opened there are three columns and no size.
    String[] columns = (length == 0) ?
      new String[] {MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATA} :
      new String[] {MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.MediaColumns.SIZE,MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATA};
    MatrixCursor c = new MatrixCursor(columns);

    if (length == 0)
      c.addRow(new Object[] {uri.getLastPathSegment(),"image/jpeg",uri.getLastPathSegment()});
    else
      c.addRow(new Object[] {uri.getLastPathSegment(),length,"image/jpeg",uri.getLastPathSegment()});
    return c;
  }

  @Override
  public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
  {
    return 0;
  }
}
