/*
 * Each page keeps its data in fragment arguments, which the framework restores with the fragment.
 * It loads its photo through the shared ImageLoader. It holds the caption's visibility in a field,
 * so setCaptionVisible works whether or not the view exists yet.
 */
package com.mivorio.dev660614.app747773;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. A long press on the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
  private static final String ARG_ASSET_PATH = "assetPath";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTION_VISIBLE = "captionVisible";

  private ImageLoader loader;
  private boolean captionVisible;
  private TextView captionView;

  public static PhotoViewerFragment newInstance( String assetPath, String title, String caption,
    boolean captionVisible, ImageLoader loader )
  {
    Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH,assetPath);
    args.putString(ARG_TITLE,title);
    args.putString(ARG_CAPTION,caption);
    args.putBoolean(ARG_CAPTION_VISIBLE,captionVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    // The loader is not a Bundle value, so it rides in a field and is lost when the system
    // recreates the fragment.
    fragment.loader = loader;
    return fragment;
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    // Only the argument is read here; setCaptionVisible later changes the field, not the
    // arguments.
    captionVisible = getArguments().getBoolean(ARG_CAPTION_VISIBLE);
    // A page restored by the pager after recreation has no loader handed in.
    if (loader == null)
      loader = ImageLoader.getInstance(getActivity());
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    Bundle args = getArguments();
    View view = inflater.inflate(R.layout.photo_viewer_page,container,false);
    ImageView photoView = view.findViewById(R.id.photo);
    String assetPath = args.getString(ARG_ASSET_PATH);
    // The tag is set before the load so the callback can match it, whether the drawable comes back
    // at once or later.
    photoView.setTag(assetPath);
    ImageViewLoadCallback callback = new ImageViewLoadCallback(photoView,assetPath);
    BitmapDrawable cached = loader.loadBitmap(assetPath,callback);
    // A cache hit goes through the same callback, so it too sets the drawable and clears the tag.
    if (cached != null)
      callback.onBitmapLoaded(cached);
    registerForContextMenu(photoView);
    ((TextView)view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
    captionView = view.findViewById(R.id.caption);
    captionView.setText(args.getString(ARG_CAPTION));
    // No fade when the page is first built.
    setCaptionVisible(captionVisible,false);
    return view;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // With the view gone, later setCaptionVisible calls only record the state for the next
    // onCreateView.
    captionView = null;
  }

  /** Shows or hides the caption, fading when animate; kept until the page's view exists. */
  public void setCaptionVisible( boolean visible, boolean animate )
  {
    captionVisible = visible;
    if (captionView == null)
      return;
    // Animates only when the visibility really changes; asking for the state the caption already
    // has just sets it again.
    if (animate && (captionView.getVisibility() == View.VISIBLE) != visible)
    {
      AlphaAnimation fade = visible ? new AlphaAnimation(0f,1f) : new AlphaAnimation(1f,0f);
      fade.setDuration(300);
      captionView.startAnimation(fade);
    }
    // INVISIBLE rather than GONE keeps the caption's space, so the layout does not shift.
    captionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
