// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// reads files, content URIs and URLs (the stand-in player only reads their metadata).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {}
}
