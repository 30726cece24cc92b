// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// only carries the Context the player reads its media with.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
