// Stand-in for the audio player's service, which is not part of this app: only the play state
// that InterstitialHelperBase.AudioServiceReceiver reads.
package com.mivorio.dev660614.app747773;

public class AudioService
{
  public enum PlayState
  {
    Paused
  }
}
