// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// reads local files (the stand-in player only reads their metadata).
package com.google.android.exoplayer2.upstream;

public final class FileDataSourceFactory implements DataSource.Factory {

    public FileDataSourceFactory() {}
}
