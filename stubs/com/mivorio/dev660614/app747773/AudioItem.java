// Stand-in for the audio player's item, which is not part of this app: only what
// InterstitialHelperBase.AudioServiceReceiver needs to hold one.
package com.mivorio.dev660614.app747773;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioItem implements Parcelable
{
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel( Parcel dest, int flags )
  {
  }
}
