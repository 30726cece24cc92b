/*
 * Records a voice clip from the microphone into a file given by the host, lets the user play it
 * back, delete it or hand it over, and gates long clips behind a subscription check. A single
 * integer, currentMode, drives everything: click handlers branch on it and setMode rewrites the
 * visibility of every child view to match it. The view starts in loading; reset(file) stores the
 * target file and reads the user on bgThread, then posts back to the UI thread to pick idle or
 * recorded. Recording uses MediaRecorder with a repeating timer runnable, playback uses the shared
 * ExoPlayer helpers, and results leave through the Listener.
 */
package galvetro.cardsnacks.screens.voicerecorder

import android.content.Context
import android.media.MediaRecorder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

import java.io.File

import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.screens.becomeamember.BecomeAMemberDialog
import galvetro.cardsnacks.utils.destroyAudioPlayer
import galvetro.cardsnacks.utils.formatTimer
import galvetro.cardsnacks.utils.initAudioPlayer
import galvetro.cardsnacks.utils.trackEvent

import org.jetbrains.anko.sdk27.coroutines.onClick

class VoiceRecorderView(context: Context, private val listener: Listener? = null) : RelativeLayout(context) {
    /**
     * Values stored in currentMode; each one selects one branch of setMode and decides what the
     * play/pause/stop button does.
     */
    companion object {
        const val MODE_IDLE = 0
        const val MODE_RECORDING = 1
        const val MODE_RECORDED = 2
        const val MODE_PLAYING = 3
        const val MODE_LOADING = 4
    }

    /**
     * Callbacks to the hosting screen: a finished clip, leaving the screen, and sign-in requests
     * raised from the membership dialogs.
     */
    interface Listener {
        fun onAuthenticationRequired()
        fun onBack()
        fun onVoiceRecorded(voiceRecording: File)
    }

    /**
     * Written only by setMode, so the stored mode and the visible layout always change together.
     */
    private var currentMode = MODE_IDLE
    /**
     * Set only by reset(); recording writes to this path, playback reads it, and delete and close
     * remove it from disk while keeping the reference, so a new recording reuses the same path.
     */
    private var voiceFile: File? = null
    /**
     * Reposts itself every 100 ms until stopRecording() removes it. Each run shows the time since
     * timerStartedTime.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val helpText = findViewById<TextView>(R.id.help)
            helpText.text = (System.currentTimeMillis() - timerStartedTime).formatTimer()
            findViewById<TextView>(R.id.help).postDelayed(this, 100)
        }
    }

    /**
     * Set when a recording starts; timerRunnable subtracts it from the current time on every tick.
     */
    private var timerStartedTime: Long = 0
    private var audioPlayer: SimpleExoPlayer? = null
    /**
     * Set at each recording start and read once in stopRecording; for example, a start at 1,000 ms
     * and a stop at 13,500 ms gives a duration of 12,500 ms.
     */
    private var startRecordingTime: Long = -1
    /**
     * Read by the save gate and by the recorded and playing help texts, which show whole seconds.
     */
    private var lastRecordingDuration: Long = 0

    /**
     * Written only by updateSubscriptionUI and false until that lookup finishes;
     * setMode(MODE_IDLE) reads it to choose the 30 or 10 second limit text and the membership
     * prompt.
     */
    private var isSubscibed: Boolean = false


    init {
        // Inflates the layout into this view itself, so every later findViewById call searches
        // these children.
        View.inflate(context, R.layout.voice_recorder, this)

        // Stays in loading until reset() starts the subscription lookup that chooses the real
        // starting mode.
        setMode(MODE_LOADING)

        val recordingContainer = findViewById<ConstraintLayout>(R.id.recording_container)
        recordingContainer.onClick {
            // The event is logged on every tap, but recording starts only from idle; taps in any
            // other mode do nothing else.
            trackEvent("Voice_TappedToStartRecord")
            if (currentMode == MODE_IDLE) {
                setMode(MODE_RECORDING)
                startRecording()
            }
        }

        val playPauseStopButton = findViewById<ImageView>(R.id.play_pause_stop)
        playPauseStopButton.onClick {
            // Cycles recording to recorded, recorded to playing, and playing back to recorded; in
            // idle and loading the button is hidden and a tap matches no branch.
            when (currentMode) {
                MODE_RECORDING -> {
                    trackEvent("Voice_TappedStopRecording")
                    stopRecording()
                    setMode(MODE_RECORDED)
                }
                MODE_PLAYING -> {
                    trackEvent("Voice_TappedStoppedListening")
                    setMode(MODE_RECORDED)
                    stopPlayback()
                }
                MODE_RECORDED -> {
                    trackEvent("Voice_TappedPlay")
                    setMode(MODE_PLAYING)
                    startPlayback()
                }
            }
        }

        val deleteButton = findViewById<ImageView>(R.id.delete)
        deleteButton.onClick {
            // Playback is stopped before the file is deleted; the view then returns to idle with
            // voiceFile still pointing at the same path.
            if (currentMode == MODE_PLAYING) {
                stopPlayback()
            }
            voiceFile?.delete()
            setMode(MODE_IDLE)
        }

        val saveButton = findViewById<ImageView>(R.id.save)
        saveButton.onClick {
            trackEvent("Voice_TappedApproveRecording")

            // The user is read on bgThread and the decision is posted back to the UI thread
            // through the save view. A missing user counts as not subscribed, and this local flag
            // does not update isSubscibed. Clips of 10,000 ms or more need a subscription: a 9,999
            // ms clip is delivered at once, while a 10,000 ms clip opens the premium dialog.
            this@VoiceRecorderView.bgThread.post {
                val user = getMainDao().userSync
                val isSubscribed = user != null && (user.is_subscribed || user.is_super_subscribed)
                findViewById<ImageView>(R.id.save).post {
                    if (!isSubscribed && lastRecordingDuration >= 10 * 1000) {
                        showRequiresPremium()
                    } else {
                        voiceFile?.let { listener?.onVoiceRecorded(it) }
                    }
                }
            }
        }

        val closeButton = findViewById<ImageView>(R.id.close)
        // Deletes the file and calls onBack in every mode, without checking whether recording or
        // playback is running.
        closeButton.onClick {
            trackEvent("Voice_TappedDismissView")
            voiceFile?.delete()
            listener?.onBack()
        }

        val becomeAMemberButton = findViewById<TextView>(R.id.become_a_member_button)
        becomeAMemberButton.onClick {
            showBecomeAMemberDialog()
        }
    }

    /**
     * Re-reads the subscription off the UI thread and then settles the mode: recorded when the
     * file already exists on disk, idle otherwise. isSubscibed is assigned before the posted
     * setMode runs, so the idle branch reads the fresh value. Both reset() and a successful
     * subscription call this.
     */
    private fun updateSubscriptionUI() {
        bgThread.post {
            val user = getMainDao().userSync
            isSubscibed = user != null && (user.is_subscribed || user.is_super_subscribed)
            findViewById<ImageView>(R.id.save).post {
                if (voiceFile != null && voiceFile!!.exists()) {
                    setMode(MODE_RECORDED)
                } else {
                    setMode(MODE_IDLE)
                }
            }
        }
    }

    private fun showBecomeAMemberDialog() {
        // The dialog needs supportFragmentManager, so it is shown only when the view's context is
        // an AppCompatActivity; any other context makes the tap do nothing.
        val context = context
        if (context != null && context is AppCompatActivity) {
            val dialog = BecomeAMemberDialog(object : BecomeAMemberDialog.Listener {
                override fun onSubscribed() {
                    updateSubscriptionUI()
                }

                override fun onAuthenticationRequired() {
                    listener?.onAuthenticationRequired()
                }
            })

            dialog.show(context.supportFragmentManager, "BecomeAMember")
        }
    }

    internal fun showRequiresPremium() {
        // Chains two dialogs: the premium notice first, and from its onBecomePremium a membership
        // dialog. When that membership dialog reports a subscription, the current file goes
        // straight to the listener and the mode is not refreshed. As with the member dialog,
        // nothing is shown unless the context is an AppCompatActivity.
        val context = context
        if (context != null && context is AppCompatActivity) {
            val dialog = VoiceRecordingRequiresPremiumDialog(object : VoiceRecordingRequiresPremiumDialog.Listener {
                override fun onBecomePremium() {

                    val dialog = BecomeAMemberDialog(object : BecomeAMemberDialog.Listener {
                        override fun onSubscribed() {
                            voiceFile?.let { listener?.onVoiceRecorded(it) }
                        }

                        override fun onAuthenticationRequired() {
                            listener?.onAuthenticationRequired()
                        }
                    })

                    dialog.show(context.supportFragmentManager, "BecomeAMember")
                }
            })

            dialog.show(context.supportFragmentManager, "VoiceRecordingRequiresPremiumDialog")
        }
    }

    private var mediaRecorder: MediaRecorder? = null
    /**
     * The start time is stamped before the file check, so it is updated even when no file has been
     * given. Without a file the method returns before the timer or recorder start.
     */
    private fun startRecording() {

        startRecordingTime = System.currentTimeMillis()

        val vf = voiceFile ?: return
        timerStartedTime = System.currentTimeMillis()
        findViewById<TextView>(R.id.help).post(timerRunnable)

        // Creates the missing parent directories, because the recorder cannot create them when it
        // opens the output path.
        if (!vf.exists()) {
            vf.parent?.let {
                File(it).mkdirs()
            }
        }

        // Configures 44.1 kHz mono AAC in an MPEG-4 container, capped at 30,000 ms. setAudioSource
        // comes before setOutputFormat, which comes before setOutputFile and setAudioEncoder, and
        // prepare() must run before start(). Exceptions from prepare() or start() are not caught
        // here.
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setAudioSamplingRate(44100)
            setAudioChannels(1)
            setMaxDuration(30000)
            setAudioEncodingBitRate(1228800)

            setOnInfoListener(object : MediaRecorder.OnInfoListener {
                override fun onInfo(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
                    when (what) {
                        // When the 30-second cap is reached, this runs the same path as a manual
                        // stop. The stored duration is then about 30,000 ms, so a non-subscriber
                        // who saves meets the premium gate.
                        MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED -> {
                            stopRecording()
                            setMode(MODE_RECORDED)
                        }
                    }
                }
            })

            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(vf.absolutePath)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

            prepare()
            start()
        }

    }

    /**
     * The duration is measured first, so it reflects the moment of the stop rather than the later
     * cleanup. The timer is removed before the recorder stops, so the help text freezes on its
     * last value. The field is cleared after release, so a later call finds no recorder to stop.
     */
    internal fun stopRecording() {
        lastRecordingDuration = System.currentTimeMillis() - startRecordingTime

        trackEvent("Voice_RecordingFinished")


        findViewById<TextView>(R.id.help).removeCallbacks(timerRunnable)
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            // stop() throws when the recorder has not written any valid data yet.
        }
        mediaRecorder?.release()
        mediaRecorder = null
    }

    /**
     * Every branch sets the same eleven views, so the layout never depends on the previous mode. A
     * value that matches no constant changes currentMode but leaves the views as they were.
     */
    internal fun setMode(mode: Int) {
        currentMode = mode

        when (mode) {
            MODE_IDLE -> {
                findViewById<TextView>(R.id.start_recording_prompt).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_pause_stop).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.GONE
                findViewById<TextView>(R.id.help).visibility = View.VISIBLE
                // The idle help text is filled with the clip limit: 30 seconds for subscribers and
                // 10 for everyone else.
                findViewById<TextView>(R.id.help).text =
                        context?.getString(R.string.recording_help_idle)?.let { String.format(it, if (isSubscibed) 30 else 10) }
                if (!isSubscibed) {
                    findViewById<TextView>(R.id.restriction_details).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.become_a_member_button).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.restriction_details).visibility = View.GONE
                    findViewById<TextView>(R.id.become_a_member_button).visibility = View.GONE
                }
                findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.delete).visibility = View.GONE
                findViewById<ImageView>(R.id.save).visibility = View.GONE

                findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
                findViewById<ContentLoadingProgressBar>(R.id.audio_visualizer_loading).visibility = View.GONE

            }

            // The help text is not set here, because the timer runnable writes the elapsed time
            // into it while recording runs.
            MODE_RECORDING -> {
                findViewById<TextView>(R.id.start_recording_prompt).visibility = View.GONE
                findViewById<ImageView>(R.id.play_pause_stop).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_pause_stop).setImageResource(R.drawable.ic_stop)
                findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.help).visibility = View.VISIBLE
                findViewById<TextView>(R.id.restriction_details).visibility = View.GONE
                findViewById<TextView>(R.id.become_a_member_button).visibility = View.GONE
                findViewById<ImageView>(R.id.close).visibility = View.GONE
                findViewById<ImageView>(R.id.delete).visibility = View.GONE
                findViewById<ImageView>(R.id.save).visibility = View.GONE

                findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
                findViewById<ContentLoadingProgressBar>(R.id.audio_visualizer_loading).visibility = View.GONE
            }

            MODE_RECORDED -> {
                findViewById<TextView>(R.id.start_recording_prompt).visibility = View.GONE
                findViewById<ImageView>(R.id.play_pause_stop).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_pause_stop).setImageResource(R.drawable.ic_play_circle)
                findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.GONE
                findViewById<TextView>(R.id.help).visibility = View.VISIBLE
                // Shows whole seconds rounded down; for example, 12,500 ms becomes 12.
                findViewById<TextView>(R.id.help).text = context
                        .getString(R.string.recording_help_recorded)
                        .format(Math.floor(lastRecordingDuration / 1000.0).toInt())
                findViewById<TextView>(R.id.restriction_details).visibility = View.GONE
                findViewById<TextView>(R.id.become_a_member_button).visibility = View.GONE
                findViewById<ImageView>(R.id.close).visibility = View.GONE
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.save).visibility = View.VISIBLE

                // Only the recorded state shows the paused visualizer; playing shows the animated
                // one instead.
                findViewById<View>(R.id.audio_visualizer_paused).visibility = View.VISIBLE
                findViewById<ContentLoadingProgressBar>(R.id.audio_visualizer_loading).visibility = View.GONE
            }

            MODE_PLAYING -> {
                findViewById<TextView>(R.id.start_recording_prompt).visibility = View.GONE
                findViewById<ImageView>(R.id.play_pause_stop).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_pause_stop).setImageResource(R.drawable.ic_pause_circle)
                findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.help).visibility = View.VISIBLE
                findViewById<TextView>(R.id.help).text = context
                        .getString(R.string.recording_help_recorded)
                        .format(Math.floor(lastRecordingDuration / 1000.0).toInt())
                findViewById<TextView>(R.id.restriction_details).visibility = View.GONE
                findViewById<TextView>(R.id.become_a_member_button).visibility = View.GONE
                findViewById<ImageView>(R.id.close).visibility = View.GONE
                findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.save).visibility = View.VISIBLE

                findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
                findViewById<ContentLoadingProgressBar>(R.id.audio_visualizer_loading).visibility = View.GONE
            }

            // While loading, only the close button and the spinner are visible, so the user can
            // leave but cannot record.
            MODE_LOADING -> {
                findViewById<TextView>(R.id.start_recording_prompt).visibility = View.GONE
                findViewById<ImageView>(R.id.play_pause_stop).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.audio_visualizer).visibility = View.GONE
                findViewById<TextView>(R.id.help).visibility = View.GONE
                findViewById<TextView>(R.id.restriction_details).visibility = View.GONE
                findViewById<TextView>(R.id.become_a_member_button).visibility = View.GONE
                findViewById<ImageView>(R.id.close).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.delete).visibility = View.GONE
                findViewById<ImageView>(R.id.save).visibility = View.GONE

                findViewById<View>(R.id.audio_visualizer_paused).visibility = View.GONE
                findViewById<ContentLoadingProgressBar>(R.id.audio_visualizer_loading).visibility = View.VISIBLE
            }
        }
    }


    private fun startPlayback() {
        // Returns without changing anything if no file has been given, even though the caller has
        // already switched to playing. The helper starts playback at once without looping; only
        // the ended state is handled, which releases the player and returns to recorded, and all
        // other player events are ignored.
        val voiceFile = voiceFile ?: return
        context?.run {
            audioPlayer = initAudioPlayer(this,
                    voiceFile.absolutePath,
                    autoPlay = true,
                    loop = false,
                    listener = object : Player.EventListener {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            when (playbackState) {
                                Player.STATE_ENDED -> {
                                    stopPlayback()
                                    setMode(MODE_RECORDED)
                                }
                            }
                        }

                        override fun onLoadingChanged(isLoading: Boolean) {}
                        override fun onRepeatModeChanged(repeatMode: Int) {}
                        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}
                        override fun onPlayerError(error: ExoPlaybackException?) {}
                        override fun onSeekProcessed() {}
                        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {}
                        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}
                        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
                        override fun onPositionDiscontinuity(reason: Int) {}

                    }
            )
        }
    }

    /**
     * Hands the current player to destroyAudioPlayer; the audioPlayer field itself is left as it
     * is.
     */
    internal fun stopPlayback() {
        destroyAudioPlayer(audioPlayer)
    }

    /**
     * Lets the host end any active recording or playback, leaving the view in recorded; in any
     * other mode nothing happens.
     */
    fun stop() {
        when (currentMode) {
            MODE_RECORDING -> {
                stopRecording()
                setMode(MODE_RECORDED)
            }
            MODE_PLAYING -> {
                stopPlayback()
                setMode(MODE_RECORDED)
            }
        }
    }

    /**
     * Entry point for each session: stores the target file, then lets the subscription lookup
     * choose between recorded and idle. Until that lookup posts back, the view stays in its
     * current mode.
     */
    fun reset(file: File) {
        this.voiceFile = file
        updateSubscriptionUI()
    }
}
