// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// an extractors factory with nothing to configure.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {}
}
