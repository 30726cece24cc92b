// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// the PlaybackParameters type named by Player.EventListener; the stand-in never reports one.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {}
}
