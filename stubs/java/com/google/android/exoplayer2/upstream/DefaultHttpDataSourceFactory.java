// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// reads http(s) URLs (the stand-in player only reads their metadata).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent) {}
}
