/*
 * A full-screen video recorder built on the CameraView library. Construction inflates the camera
 * layout, configures the camera through initCamera, wires the buttons, and registers a
 * CameraListener whose callbacks swap the start and stop buttons and drive a blinking indicator.
 * Each configuration creates a fresh timestamped .mp4 path in the app's files directory. When the
 * library reports a finished video, the camera is closed and that path is passed to
 * Listener.onVideoRecorded. reset() reruns the whole configuration, which also yields a new output
 * file.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.VideoCodec

import java.io.File

import kotlinx.android.synthetic.main.camera.view.*

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setupAndroidUI

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk27.coroutines.onClick

class CameraView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val listener: Listener
) : RelativeLayout(context) {
    /**
     * Target of the next recording; initCamera replaces it, so each reset points at a new file.
     */
    private var file: File? =
        null

    interface Listener {
        fun onVideoRecorded(video: File)
        fun onBack()
    }

    /**
     * Built lazily, on the first recording start, and reused for every later recording.
     */
    private val recordingIndicatorAnimation by lazy {
        AlphaAnimation(1.0f, 0.0f).apply {
            duration = 125L
            // Each cycle waits 250 ms and then runs for 125 ms; REVERSE with INFINITE repeats
            // until onVideoRecordingEnd cancels it.
            startOffset = 250L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
            // Step interpolation, so the indicator blinks instead of fading
            interpolator = Interpolator {
                (if (it != 1.0f) 0.0f else 1.0f).toFloat()
            }
        }
    }

    init {
        inflate(context, R.layout.camera, this)

        setupAndroidUI(
            this,
            navbarBackground,
            statusbarBackground
        )

        // Runs before the click handlers and listener are attached, so the initial visibility and
        // icons are already set when they first fire.
        initCamera()

        toggle_camera.onClick {
            camera.toggleFacing()
        }


        flash_mode.onClick {
            camera.apply {
                if (flash == Flash.OFF) {
                    flash = Flash.TORCH
                } else {
                    flash = Flash.OFF
                }
                // The icon is refreshed right after the toggle so it matches the new flash value.
                updateFlashUI()
            }
        }

        start_recording.onClick {
            // Video mode must be set before takeVideo is called.
            camera.mode = Mode.VIDEO
            // Records to the path chosen by the most recent initCamera call; nothing starts if no
            // path is set.
            file?.let { f -> camera.takeVideo(f) }

        }

        stop_recording.onClick {
            camera.stopVideo()
        }

        camera.addCameraListener(
            object : CameraListener() {
                override fun onVideoRecordingStart() {
                    super.onVideoRecordingStart()
                    recording_indicator.visibility = View.VISIBLE
                    start_recording.visibility = View.GONE
                    stop_recording.visibility = View.VISIBLE
                    recording_indicator.startAnimation(recordingIndicatorAnimation)
                }

                override fun onVideoRecordingEnd() {
                    super.onVideoRecordingEnd()
                    recording_indicator?.animation?.cancel()
                    recording_indicator?.visibility = View.GONE
                    start_recording?.visibility = View.VISIBLE
                    stop_recording?.visibility = View.GONE
                }

                override fun onVideoTaken(result: VideoResult) {
                    super.onVideoTaken(result)
                    // The camera is closed before the caller is handed the file.
                    camera.close()
                    file?.let { listener.onVideoRecorded(it) }
                }

                override fun onCameraOpened(options: CameraOptions) {
                    super.onCameraOpened(options)
                    // Flash support may be unknown until the camera opens, so both icons are
                    // refreshed here.
                    updateFlashUI()
                    updateFacingUI()
                }
            }
        )
    }

    private fun initCamera() {
        file = File(
            context.filesDir,
            "Card_mediaObject_${System.currentTimeMillis()}.mp4"
        )


        camera.apply {
            // Lets the library open and close the camera with the owner's lifecycle.
            setLifecycleOwner(lifecycleOwner)
            audioBitRate = BuildConfig.PAGE_EDITOR_RENDER_AUDIO_BITRATE.toInt()
            videoBitRate = BuildConfig.PAGE_EDITOR_RENDER_BITRATE.toInt()
            playSounds = false

            videoMaxDuration = BuildConfig.PAGE_EDITOR_RENDER_MAX_LENGTH.toInt()

            videoCodec = VideoCodec.H_264

            // Largest size whose longer side is below the render height, else the smallest one
            setVideoSize {
                // Sorted by area, largest first. With a limit of 1000, sizes 1920x1080 and
                // 1280x720 are skipped and 640x480 is chosen as the only entry.
                val sorted = it.sortedByDescending { s -> s.height * s.width }
                sorted.firstOrNull { size ->
                        size.height.coerceAtLeast(size.width) < BuildConfig.PAGE_EDITOR_RENDER_HEIGHT
                    }
                    ?.let { size -> mutableListOf(size) } ?: mutableListOf(sorted.last())
            }

            // Every configuration starts on the front camera with the flash off.
            facing = Facing.FRONT
            flash = Flash.OFF
        }

        with(recording_indicator) {
            visibility = View.GONE
        }
        with(stop_recording) {
            visibility = View.GONE
        }

        updateFlashUI()
        updateFacingUI()
    }

    private fun updateFlashUI() {
        // The button stays visible only when the options list TORCH; with no options yet, it is
        // hidden.
        camera.cameraOptions?.supportedFlash?.let { caps ->
            if (caps.contains(Flash.TORCH)) {
                flash_mode.visibility = View.VISIBLE
            } else {
                flash_mode.visibility = View.GONE
            }
        } ?: run {
            flash_mode.visibility = View.GONE
        }
        flash_mode.imageResource =
            if (camera.flash == Flash.TORCH) {
                R.drawable.ic_flash_on
            } else {
                R.drawable.ic_flash_off
            }
    }

    private fun updateFacingUI() {
        toggle_camera.imageResource =
            if (camera.facing == Facing.BACK) {
                R.drawable.ic_camera_rear
            } else {
                R.drawable.ic_camera_front
            }
    }

    fun reset() {
        // Builds a new output file and restores the defaults: front camera, flash off, indicator
        // and stop button hidden.
        initCamera()
    }

    fun isRecording(): Boolean {
        // Reports the library's own recording state, not the visibility of the buttons.
        return camera.isTakingVideo
    }
}
