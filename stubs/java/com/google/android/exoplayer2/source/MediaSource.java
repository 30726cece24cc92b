// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// a piece of media the player can be prepared with.
package com.google.android.exoplayer2.source;

import android.content.Context;

public interface MediaSource {

    /**
     * Not a library member: how the stand-in player learns the duration, in milliseconds, 0 when
     * it cannot be read.
     */
    long standInDurationMs(Context context);
}
