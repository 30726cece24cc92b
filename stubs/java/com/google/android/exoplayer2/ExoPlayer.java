// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// the player type the app keeps (its members are the Player ones it calls).
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
