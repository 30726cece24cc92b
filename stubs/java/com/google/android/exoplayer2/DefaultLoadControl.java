// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// a load control with nothing to configure.
package com.google.android.exoplayer2;

public class DefaultLoadControl {

    public DefaultLoadControl() {}
}
