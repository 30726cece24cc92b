// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2), not served at a fitting version:
// keeps the player's state (media source, position, duration, playWhenReady, repeat mode,
// volume) and reports its changes to the listeners on the main looper; renders nothing.
// prepare() reports BUFFERING, then READY once the duration has been read (0 when it can't be).
// While READY and playing, the position follows the clock; at the duration the player either
// starts over (repeat on, a PERIOD_TRANSITION discontinuity) or reports ENDED.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private interface Event {
        void sendTo(Player.EventListener listener);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endReached = this::onEndReached;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long durationMs;
    /** The position when the clock last stood still. */
    private long positionMs;
    /** The uptime at which the position started to advance, -1 while it stands. */
    private long clockStartMs = -1;
    /** Bumped by every prepare, stop and release, so a stale READY is dropped. */
    private int preparation;
    private boolean released;

    SimpleExoPlayer(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void addListener(Player.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        resumeClock();
        final int state = playbackState;
        send(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) position += SystemClock.uptimeMillis() - clockStartMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        // Gives 0 until prepare has read the duration, where ExoPlayer gives C.TIME_UNSET while
        // the duration is unknown.
        return durationMs;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * The windowIndex argument is ignored, so every seek lands in the one item, where ExoPlayer
     * seeks within the given window.
     */
    public void seekTo(int windowIndex, long positionMs) {
        if (released) return;
        holdPosition();
        long target = Math.max(0, positionMs);
        this.positionMs = durationMs > 0 ? Math.min(target, durationMs) : target;
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            resumeClock();
        }
        send(Player.EventListener::onSeekProcessed);
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) return;
        holdPosition();
        if (resetPosition) positionMs = 0;
        if (resetState) durationMs = 0;
        final int current = ++preparation;
        setState(STATE_BUFFERING);
        // The duration comes from the media's metadata, read on the main looper, and nothing else
        // is loaded; ExoPlayer loads the media off the main thread and reports onTimelineChanged,
        // onTracksChanged and onLoadingChanged, none of which this stub ever calls.
        mainHandler.post(() -> {
            if (released || current != preparation) return;
            durationMs = mediaSource.standInDurationMs(context);
            if (durationMs > 0) positionMs = Math.min(positionMs, durationMs);
            setState(STATE_READY);
        });
    }

    public void stop() {
        if (released) return;
        preparation++;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) return;
        holdPosition();
        preparation++;
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stored: nothing plays, whereas SimpleExoPlayer applies the volume to its audio output.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(final int repeatMode) {
        if (this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        send(listener -> listener.onRepeatModeChanged(repeatMode));
    }

    private boolean isAdvancing() {
        return !released && playWhenReady && playbackState == STATE_READY;
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        mainHandler.removeCallbacks(endReached);
    }

    private void resumeClock() {
        if (!isAdvancing()) return;
        clockStartMs = SystemClock.uptimeMillis();
        if (durationMs > 0) mainHandler.postDelayed(endReached, Math.max(0, durationMs - positionMs));
    }

    private void setState(final int state) {
        holdPosition();
        playbackState = state;
        resumeClock();
        final boolean play = playWhenReady;
        send(listener -> listener.onPlayerStateChanged(play, state));
    }

    private void onEndReached() {
        if (!isAdvancing()) return;
        holdPosition();
        if (repeatMode != REPEAT_MODE_OFF) {
            positionMs = 0;
            resumeClock();
            send(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
        } else {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    }

    private void send(final Event event) {
        mainHandler.post(() -> {
            for (Player.EventListener listener : listeners) event.sendTo(listener);
        });
    }
}
