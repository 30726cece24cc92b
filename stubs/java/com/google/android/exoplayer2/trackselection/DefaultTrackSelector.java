// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// a track selector with nothing to configure.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector() {}
}
