// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// the part of another source between two positions in microseconds; Long.MIN_VALUE as the end
// means the end of the source.
package com.google.android.exoplayer2.source;

import android.content.Context;

public final class ClippingMediaSource implements MediaSource {

    private final MediaSource source;
    private final long startUs;
    private final long endUs;

    public ClippingMediaSource(MediaSource mediaSource, long startPositionUs, long endPositionUs) {
        this.source = mediaSource;
        this.startUs = startPositionUs;
        this.endUs = endPositionUs;
    }

    @Override
    public long standInDurationMs(Context context) {
        long fullMs = source.standInDurationMs(context);
        long endMs = endUs == Long.MIN_VALUE ? fullMs
                : (fullMs > 0 ? Math.min(endUs / 1000, fullMs) : endUs / 1000);
        return Math.max(0, endMs - startUs / 1000);
    }
}
