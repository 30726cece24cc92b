// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// the error type named by Player.EventListener.onPlayerError; the stand-in never reports one.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(String message) {
        super(message);
    }
}
