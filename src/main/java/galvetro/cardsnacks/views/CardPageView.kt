/*
 * Shows one card page holding a voice recording, an image or a video, with a loading overlay,
 * play/pause buttons and a back plate. The companion builders turn a card's visual type string
 * into a MediaType, build the view and call load. load picks a MediaHandler, wires the buttons to
 * it when it is an ExoPlayerHandler, hides every media view and starts loading. The handler's
 * listener callbacks then reveal the matching view, drop the overlay, swap play/pause icons and
 * forward loaded, paused and resumed events to the page's Listener.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.utils.AudioMediaHandler
import galvetro.cardsnacks.utils.ExoPlayerHandler
import galvetro.cardsnacks.utils.ImageMediaHandler
import galvetro.cardsnacks.utils.MediaHandler
import galvetro.cardsnacks.utils.VideoMediaHandler
import galvetro.cardsnacks.utils.applyStrictShadow

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class CardPageView : BaseCardPageView {
	var listener: Listener? = null
	var mediaHandler: MediaHandler? = null
	private var isPlaying = false
	/**
	 * Set once in the constructor; it decides whether the video play button is ever shown, in
	 * onLoaded and in enableNecessaryUI, while the audio button is not gated by it.
	 */
	private val showVideoPlaybackControls: Boolean

	/**
	 * Each callback passes the page itself, so one listener can tell several pages apart.
	 */
	interface Listener {
		fun onMediaLoaded(page: CardPageView)
		fun onMediaPaused(page: CardPageView)
		fun onMediaResumed(page: CardPageView)
	}

	public override fun getDecorationContainer() = findViewById<FrameLayout>(R.id.decoration_container)

	/**
	 * The layout is inflated into this view, so every later findViewById resolves inside it; both
	 * playback buttons start GONE until media is ready.
	 */
	constructor(context: Context, showVideoPlaybackControls: Boolean, listener: Listener? = null) : super(context) {
		this.showVideoPlaybackControls = showVideoPlaybackControls
		this.listener = listener
		ConstraintLayout.inflate(context, R.layout.card_page_view, this)
		findViewById<ImageView>(R.id.playback_control).applyStrictShadow(4f)
		findViewById<ImageView>(R.id.playback_control).visibility = View.GONE
		findViewById<ImageView>(R.id.audio_playback_controls).visibility = View.GONE
	}

	/**
	 * Delegates to the current handler and does nothing if load has not run yet.
	 */
	fun release() {
		mediaHandler?.releaseMedia()
	}

	/**
	 * The loading overlay is shown first and stays up until the chosen handler's onLoaded hides
	 * it.
	 */
	fun load(lifecycleOwner: LifecycleOwner, url: String, mediaType: MediaType, loopPlayback: Boolean) {
		findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE
		// The video handler gets both mute and loop from loopPlayback, so a looping video is also
		// muted.
		mediaHandler = when (mediaType) {
			MediaType.VOICE -> AudioMediaHandler(lifecycleOwner)
			MediaType.IMAGE -> ImageMediaHandler()
			MediaType.VIDEO -> VideoMediaHandler(
					lifecycleOwner,
					bundleOf(
							"mute" to loopPlayback,
							"loop" to loopPlayback))
		}

		(mediaHandler as? ExoPlayerHandler)?.let { playerHandler ->
			findViewById<ImageView>(R.id.playback_control).onClick {
				// Whether to pause or resume is decided from the player's state at click time; the
				// icon changes later, through onStateChanged.
				if (playerHandler.isMediaPlaying())
					playerHandler.pauseMedia()
				else playerHandler.resumeMedia()
			}

			findViewById<ImageView>(R.id.audio_playback_controls).onClick {
				if (playerHandler.isMediaPlaying())
					playerHandler.pauseMedia()
				else playerHandler.resumeMedia()
			}
		}

		// INVISIBLE keeps the layout space while hiding all three media views; only the matching
		// onLoaded makes one visible again.
		findViewById<PlayerView>(R.id.page_playerView).visibility = View.INVISIBLE
		findViewById<ImageView>(R.id.page_imageView).visibility = View.INVISIBLE
		findViewById<ConstraintLayout>(R.id.page_voicePlayerView).visibility = View.INVISIBLE

		// With a blank url a handler is still created but nothing loads, so the overlay stays
		// visible and no listener event fires.
		if (url.isNotBlank()) {
			mediaHandler?.let { mediaHandler ->
				when (mediaHandler) {
					is AudioMediaHandler -> {
						mediaHandler.listener = object : MediaHandler.Listener {
							// For example, READY with playing true shows the animated visualizer
							// and a pause icon and calls onMediaResumed; READY with playing false
							// shows the muted visualizer and a play icon and calls onMediaPaused.
							override fun onStateChanged(@Player.State state: Int, playing: Boolean) {
								when (state) {
									Player.STATE_BUFFERING -> {
										findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.INVISIBLE
										findViewById<View>(R.id.muted_audio_visualizer).visibility = View.VISIBLE
									}

									Player.STATE_READY -> {
										findViewById<ImageView>(R.id.audio_playback_controls).visibility = View.VISIBLE
										if (playing) {
											listener?.onMediaResumed(this@CardPageView)

											findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.VISIBLE
											findViewById<View>(R.id.muted_audio_visualizer).visibility = View.INVISIBLE

											findViewById<ImageView>(R.id.audio_playback_controls)
													.imageResource = R.drawable.ic_pause_circle

										} else {

											listener?.onMediaPaused(this@CardPageView)

											findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.INVISIBLE
											findViewById<View>(R.id.muted_audio_visualizer).visibility = View.VISIBLE

											findViewById<ImageView>(R.id.audio_playback_controls)
													.imageResource = R.drawable.ic_play_circle
										}
									}

									// Ending resets the icon to play without notifying the page
									// listener.
									Player.STATE_ENDED -> {

										findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.INVISIBLE
										findViewById<View>(R.id.muted_audio_visualizer).visibility = View.VISIBLE

										findViewById<ImageView>(R.id.audio_playback_controls)
												.imageResource = R.drawable.ic_play_circle
									}

									Player.STATE_IDLE -> {
										findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.INVISIBLE
										findViewById<View>(R.id.muted_audio_visualizer).visibility = View.VISIBLE
									}
								}
							}

							// Both visualizers are hidden here; the next READY state shows one of
							// them.
							override fun onLoaded() {
								listener?.onMediaLoaded(this@CardPageView)
								findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.INVISIBLE
								findViewById<View>(R.id.muted_audio_visualizer).visibility = View.INVISIBLE
								findViewById<ConstraintLayout>(R.id.page_voicePlayerView).visibility = View.VISIBLE
								findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
							}

							override fun onLoop(looping: Boolean) { /* Nothing to do here */
							}
						}
						mediaHandler.loadMedia(url, context, false, false)
					}

					is VideoMediaHandler -> {
						mediaHandler.listener = object : MediaHandler.Listener {
							override fun onStateChanged(@Player.State state: Int, playing: Boolean) {
								// Only READY changes the icon or notifies the listener; the shadow
								// is applied again after every state callback, even when the icon
								// is unchanged.
								if (state == Player.STATE_READY) {
									if (playing) {
										listener?.onMediaResumed(this@CardPageView)
										findViewById<ImageView>(R.id.playback_control)
												.imageResource = R.drawable.ic_pause_circle
									} else {
										listener?.onMediaPaused(this@CardPageView)
										findViewById<ImageView>(R.id.playback_control)
												.imageResource = R.drawable.ic_play_circle
									}
								}
								findViewById<ImageView>(R.id.playback_control).applyStrictShadow(4f)
							}

							override fun onLoaded() {
								findViewById<PlayerView>(R.id.page_playerView).visibility = View.VISIBLE
								findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
								findViewById<ImageView>(R.id.playback_control)
										.imageResource = R.drawable.ic_pause_circle
								findViewById<ImageView>(R.id.playback_control).applyStrictShadow(4f)
								// The builder passes false for looping pages, so looping videos
								// never show this button.
								if (showVideoPlaybackControls)
									findViewById<ImageView>(R.id.playback_control).visibility = View.VISIBLE

								// When playback is already running at load time, onMediaResumed is
								// sent before onMediaLoaded.
								if (mediaHandler.isMediaPlaying())
									listener?.onMediaResumed(this@CardPageView)
								listener?.onMediaLoaded(this@CardPageView)
							}

							override fun onLoop(looping: Boolean) { /* Nothing to do here */
							}
						}
						// The video is rendered into page_playerView, with loopPlayback as the
						// loop argument.
						mediaHandler.loadMedia(findViewById<PlayerView>(R.id.page_playerView), url, context, false, loopPlayback)
					}

					is ImageMediaHandler -> {
						mediaHandler.listener = object : MediaHandler.Listener {
							override fun onStateChanged(@Player.State state: Int, playing: Boolean) { /* Nothing to do here */
							}

							override fun onLoaded() {
								listener?.onMediaLoaded(this@CardPageView)
								findViewById<ImageView>(R.id.page_imageView).visibility = View.VISIBLE
								findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
							}

							override fun onLoop(looping: Boolean) { /* Nothing to do here */
							}
						}
						// The image handler receives this view and the ImageView to fill.
						mediaHandler.loadMedia(this, url, findViewById<ImageView>(R.id.page_imageView))
					}
				}
			}
		}
	}

	/**
	 * INVISIBLE keeps the back plate's layout space when it is hidden.
	 */
	public override fun backMode(flag: Boolean) {
		if (flag) findViewById<View>(R.id.back_plate).visibility = View.VISIBLE
		else findViewById<View>(R.id.back_plate).visibility = View.INVISIBLE
	}

	/**
	 * Hides both buttons; enableNecessaryUI reverses this.
	 */
	override fun disableUnnecessaryUI() {
		findViewById<ImageView>(R.id.playback_control).visibility = View.GONE
		findViewById<ImageView>(R.id.audio_playback_controls).visibility = View.GONE
	}

	/**
	 * The audio button is shown on every page type here; only the video button checks the flag.
	 */
	override fun enableNecessaryUI() {
		if (showVideoPlaybackControls)
			findViewById<ImageView>(R.id.playback_control).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.audio_playback_controls).visibility = View.VISIBLE
	}

	enum class MediaType {
		VOICE, IMAGE, VIDEO
	}

	companion object {
		/**
		 * Any unknown or null type gives null, which makes both builders return null.
		 */
		private fun visualType2MediaType(visualType: String?): MediaType? = when (visualType) {
			"gif", "photo" -> MediaType.IMAGE
			"video" -> MediaType.VIDEO
			"recording" -> MediaType.VOICE
			else -> null
		}

		private fun buildPageView(context: Context, lifecycleOwner: LifecycleOwner, url: String, mediaType: MediaType, loop: Boolean, listener: Listener? = null): CardPageView {
			// Controls are enabled only for non-voice, non-looping pages. For example, a video
			// with loop false gives true and a recording gives false; an image with loop false
			// also gives true, but its button is never wired, because ImageMediaHandler is not
			// matched as an ExoPlayerHandler.
			val pageView = CardPageView(context, mediaType != MediaType.VOICE && !loop, listener)
			pageView.load(lifecycleOwner, url, mediaType, loop)
			return pageView
		}

		/**
		 * Returns null when the url or a known type is missing; a null loop flag on the card means
		 * looping.
		 */
		fun buildCoverPageView(context: Context, lifecycleOwner: LifecycleOwner, card: Card, listener: Listener? = null): CardPageView? = card.cover_visual_url?.let { url ->
			visualType2MediaType(card.cover_visual_type)?.let { type ->
				buildPageView(context, lifecycleOwner, url, type, card.should_cover_visual_loop ?: true, listener)
			}
		}

		/**
		 * Recordings take their url from message_voice_url and every other type from
		 * message_visual_url, so a recording with no voice url yields null.
		 */
		fun buildMessagePageView(context: Context, lifecycleOwner: LifecycleOwner, card: Card, listener: Listener? = null): CardPageView? =
				(if (card.message_visual_type == "recording") card.message_voice_url else card.message_visual_url)?.let { url ->
					visualType2MediaType(card.message_visual_type)?.let { type ->
						buildPageView(context, lifecycleOwner, url, type, card.should_message_visual_loop ?: true, listener)
					}
				}
	}
}
