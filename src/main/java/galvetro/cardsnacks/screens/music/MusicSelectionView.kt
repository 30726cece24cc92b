/*
 * A full-screen picker that loads audio categories and their tracks from the API on a background
 * thread. It shows them either as one list grouped by category or, once a category is picked in a
 * bottom dialog, as a two-column grid for that category alone. Tapping a track previews it through
 * a lazily created AudioMediaHandler, and a bar slides in with play, pause, cancel and add
 * controls. The selected track, its category and its row view are shared state: togglePlayback
 * changes them, the media callbacks set the track's mode, and updatePlaybackUI redraws the row and
 * the bar from them. Closing, going back, adding a track and opening the filter each first call
 * togglePlayback(null, null, null), which stops the preview and clears the selection.
 */
package galvetro.cardsnacks.screens.music

import java.io.IOException
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.currentSessionToken
import galvetro.cardsnacks.api.api
import galvetro.cardsnacks.api.logEvent
import galvetro.cardsnacks.api.logExceptionEvent
import galvetro.cardsnacks.model.AudioCategory
import galvetro.cardsnacks.model.AudioTrack
import galvetro.cardsnacks.utils.AudioMediaHandler
import galvetro.cardsnacks.utils.MediaHandler
import galvetro.cardsnacks.utils.closeKeyboard
import galvetro.cardsnacks.utils.getNavbarHeight
import galvetro.cardsnacks.utils.setupAndroidUI
import galvetro.cardsnacks.utils.trackException
import galvetro.cardsnacks.views.BottomDialog

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * lifecycleOwner is used only to build musicMediaHandler, so the preview player follows that
 * owner's lifecycle rather than this view's.
 */
class MusicSelectionView(context: Context,
    private val lifecycleOwner: LifecycleOwner) : RelativeLayout(context) {

    /**
     * Receives close/back, add-your-own and the chosen track; every call goes through a safe call,
     * so with no listener set those events are simply dropped.
     */
    var listener: Listener? = null

    /**
     * Each pair holds a category and its tracks. It is refilled on the UI thread once the
     * loadMusic fetch completes, and after a successful load its last entry is always an empty AudioCategory with
     * an empty list.
     */
    private val audiotracksOnCategories = ArrayList<Pair<AudioCategory, List<AudioTrack>>>()
    /**
     * Null means the grouped list is shown. It is written only by selectCategory and is also the
     * category reported for taps in the filtered grid, whose listener gives no category of its
     * own.
     */
    private var filterByCategory: AudioCategory? = null

    /**
     * Both animators are kept so that starting one direction can cancel the other mid-slide, and
     * so a second request for the same direction is ignored while it runs.
     */
    private var showSelectedAudioTrackAnimation: ValueAnimator? = null
    private var hideSelectedAudioTrackAnimation : ValueAnimator? = null

    /**
     * The callbacks turn player events into the selected track's mode and then redraw. They always
     * write to whichever track is selected at that moment, not to the track the load was started
     * for.
     */
    private val musicMediaHandler : AudioMediaHandler by lazy {
        AudioMediaHandler(lifecycleOwner, bundleOf("dont_resume_after_onresume" to true)).apply {
            listener = object: MediaHandler.Listener {
                override fun onLoop(isLoop: Boolean) {

                }

                override fun onLoaded() {
                    currentlySelectedAudioTrack?.mode = 2
                    updatePlaybackUI()
                }

                // Mapping, with 0 paused, 1 loading and 2 playing: state 3 or 1 with playWhenReady
                // gives mode 2, state 2 gives mode 1, and anything else gives 0. For example,
                // state 3 with playWhenReady false falls to the last branch and the bar shows the
                // play button.
                override fun onStateChanged(playState: Int, playWhenReady: Boolean) {
                    when {
                        (playState == 3 || playState == 1) && playWhenReady -> {
                            currentlySelectedAudioTrack?.mode = 2
                            updatePlaybackUI()
                        }
                        playState == 2 -> {
                            currentlySelectedAudioTrack?.mode = 1
                            updatePlaybackUI()
                        }
                        else -> {
                            currentlySelectedAudioTrack?.mode = 0
                            updatePlaybackUI()
                        }
                    }
                }

            }
        }
    }

    /**
     * Picking a category and cancelling both hide the dialog first; only picking goes on to
     * selectCategory, which may receive null.
     */
    private val musicCategoriesView by lazy {
        MusicCategoriesView(context, object : MusicCategoriesView.Listener {
            override fun onCategorySelected(
                audioCategory: AudioCategory?
            ) {
                findViewById<BottomDialog>(R.id.category_filter).hide()
                selectCategory(audioCategory)
            }

            override fun onCancel() {
                findViewById<BottomDialog>(R.id.category_filter).hide()
            }
        })
    }

    /**
     * Backs the grouped list. A tapped track arrives with its category and row view, which
     * togglePlayback stores as the new selection.
     */
    internal val adapter by lazy {
        MusicCategoriesWithMusicAdapter(context, object : MusicCategoriesWithMusicAdapter.Listener {

            override fun onAudioTrackSelected(audioTrack: AudioTrack, audioCategory: AudioCategory, view: AudioTrackView) {
                togglePlayback(audioTrack, audioCategory, view)
            }

            override fun onAddYourOwnClicked() {
                listener?.onAddYourOwnClicked()
            }
        })
    }

    private val filteredAdapter by lazy {
        FilteredMusicAdapter(context, object : FilteredMusicAdapter.Listener {

            override fun onAudioTrackSelected(audioTrack: AudioTrack, audioTrackView: AudioTrackView) {
                togglePlayback(audioTrack, filterByCategory, audioTrackView)
            }

        })
    }

    /**
     * These three are always assigned together in togglePlayback. The view is the row that setData
     * is called on whenever the track's mode changes, so the list mirrors the bar.
     */
    private var currentlySelectedAudioTrack: AudioTrack? = null
    private var currentlySelectedAudioCategory: AudioCategory? = null
    private var currentlySelectedAudioTrackView : AudioTrackView? = null

    init {
        inflate(context, R.layout.music_list, this)

        setupAndroidUI(this, findViewById<View>(R.id.navbarBackground), findViewById<View>(R.id.statusbarBackground))

        // Each of the two lists and the selection bar keeps its left, top and right padding, but
        // its bottom padding is replaced with getNavbarHeight(this).
        findViewById<RecyclerView>(R.id.music_list).setPadding(
            findViewById<RecyclerView>(R.id.music_list).paddingLeft,
            findViewById<RecyclerView>(R.id.music_list).paddingTop,
            findViewById<RecyclerView>(R.id.music_list).paddingRight,
            getNavbarHeight(this)
        )

        findViewById<RecyclerView>(R.id.filtered_music_list).setPadding(
            findViewById<RecyclerView>(R.id.filtered_music_list).paddingLeft,
            findViewById<RecyclerView>(R.id.filtered_music_list).paddingTop,
            findViewById<RecyclerView>(R.id.filtered_music_list).paddingRight,
            getNavbarHeight(this)
        )

        findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).setPadding(
            findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).paddingLeft,
            findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).paddingTop,
            findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).paddingRight,
            getNavbarHeight(this)
        )

        // Hides the keyboard and stops any preview before telling the listener, so no audio keeps
        // playing after the screen is left.
        findViewById<ImageView>(R.id.close).onClick {
            this@MusicSelectionView.closeKeyboard()
            togglePlayback(null, null, null)
            listener?.onBack()
        }

        findViewById<RecyclerView>(R.id.music_list).run {
            this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false )
            this.adapter = this@MusicSelectionView.adapter
        }

        findViewById<RecyclerView>(R.id.filtered_music_list).run {
            // Two columns. Position 0 spans both because selectCategory always puts the category
            // header row first.
            val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (position == 0) {
                        return 2
                    }
                    return 1
                }
            }
            this.layoutManager = layoutManager
            this.adapter = this@MusicSelectionView.filteredAdapter
        }

        findViewById<ImageView>(R.id.selected_audiotrack_cancel).onClick {
            togglePlayback(null, null, null)
        }

        // Play and pause both pass back the current selection. togglePlayback sees the same track
        // and only pauses or resumes, and the icons then change through onStateChanged.
        findViewById<ImageView>(R.id.selected_audiotrack_play).onClick {
            togglePlayback(currentlySelectedAudioTrack, currentlySelectedAudioCategory, currentlySelectedAudioTrackView)
        }

        findViewById<ImageView>(R.id.selected_audiotrack_pause).onClick {
            togglePlayback(currentlySelectedAudioTrack, currentlySelectedAudioCategory, currentlySelectedAudioTrackView)
        }

        // Reports the track if one is selected, then stops the preview and returns to the
        // unfiltered list.
        findViewById<TextView>(R.id.selected_audiotrack_add).onClick {
            currentlySelectedAudioTrack?.run {
                listener?.onMusicSelected(this)
            }
            togglePlayback(null, null, null)
            selectCategory(null)
        }

        // Stops the preview, then fills the dialog with categories in load order. For example,
        // with three loaded categories the list holds four entries, counting the trailing empty
        // one. With a filter active, a blank AudioCategory is put in front of them, giving five.
        findViewById<TextView>(R.id.filter_button).onClick {
            togglePlayback(null, null, null)

            findViewById<BottomDialog>(R.id.category_filter)?.run {
                val categories = ArrayList<AudioCategory>()

                if (filterByCategory != null) {
                    categories.add(
                        AudioCategory()
                    )
                }

                for (audioCategory in audiotracksOnCategories) {
                    categories.add(audioCategory.first)
                }

                musicCategoriesView.adapter.submitList(categories)
                this.setContent(musicCategoriesView)
                this.clickOutsideToDismiss = true
                this.backdropDisplay = true
                show()
            }
        }

        // Runs last so that every view and both adapters exist before the request starts.
        loadMusic()
    }

    /**
     * For a non-null category, the grid shows a header row (an AudioTrack with mode -1 and the
     * category name) followed by the tracks of the pair whose category equals it. If none matches,
     * only the header is shown. For example, four tracks give five rows: the header spans both
     * columns, then two rows of two. Null restores the grouped list and empties the grid.
     */
    private fun selectCategory(filterByCategory: AudioCategory?) {
        this.filterByCategory = filterByCategory

        if (filterByCategory != null) {
            findViewById<ImageView>(R.id.filter_present).visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.filtered_music_list).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.music_list).visibility = View.GONE

            val displayedAudioTracks = ArrayList<AudioTrack?>()

            displayedAudioTracks.add(
                AudioTrack(mode = -1, category = filterByCategory.category_name)
            )

            val audioTracks = this.audiotracksOnCategories.find { it.first == filterByCategory }

            if (audioTracks != null) {
                if (audioTracks.second != null) {
                    displayedAudioTracks.addAll(audioTracks.second!!)
                }
            }

            filteredAdapter.submitList(displayedAudioTracks)
        } else {
            findViewById<ImageView>(R.id.filter_present).visibility = View.GONE
            findViewById<RecyclerView>(R.id.filtered_music_list).visibility = View.GONE
            findViewById<RecyclerView>(R.id.music_list).visibility = View.VISIBLE

            filteredAdapter.submitList(null)
        }
    }

    // Track mode: 0 = paused, 1 = loading, 2 = playing
    internal fun updatePlaybackUI() {
        // Redraws the list row first, so it reflects the new mode even when the bar is about to
        // hide.
        if (currentlySelectedAudioTrack != null && currentlySelectedAudioTrackView != null) {
            currentlySelectedAudioTrackView?.setData(currentlySelectedAudioTrack!!)
        }

        when (currentlySelectedAudioTrack) {
            null -> {
                hideSelectedAudioTrack()
            }
            else -> {
                showSelectedAudioTrack()
                // Shown as "category - track".
                findViewById<TextView>(R.id.selected_audiotrack_name).apply {
                    text = String.format("%s - %s", currentlySelectedAudioCategory?.category_name, currentlySelectedAudioTrack?.displayName)
                }
                // Only modes 0, 1 and 2 are handled; any other value leaves the three controls as
                // they were.
                when (currentlySelectedAudioTrack?.mode) {
                    0 -> {
                        findViewById<ImageView>(R.id.selected_audiotrack_play).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.selected_audiotrack_pause).visibility = View.GONE
                        findViewById<ContentLoadingProgressBar>(R.id.selected_audiotrack_loading).visibility = View.GONE
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.selected_audiotrack_play).visibility = View.GONE
                        findViewById<ImageView>(R.id.selected_audiotrack_pause).visibility = View.VISIBLE
                        findViewById<ContentLoadingProgressBar>(R.id.selected_audiotrack_loading).visibility = View.GONE
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.selected_audiotrack_play).visibility = View.GONE
                        findViewById<ImageView>(R.id.selected_audiotrack_pause).visibility = View.GONE
                        findViewById<ContentLoadingProgressBar>(R.id.selected_audiotrack_loading).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Slides the bar from wherever it is now to plus its height over 200 ms. Because the slide
     * starts from the current translationY, a show that is cancelled halfway reverses without a
     * jump.
     */
    private fun hideSelectedAudioTrack() {

        if (showSelectedAudioTrackAnimation?.isRunning == true) {
            showSelectedAudioTrackAnimation?.cancel()
        }

        if (hideSelectedAudioTrackAnimation?.isRunning == true) {
            return
        }

        hideSelectedAudioTrackAnimation = ValueAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).translationY, findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).height.toFloat()).apply {
            duration = 200

            interpolator = AccelerateInterpolator()

            addUpdateListener {
                findViewById<ConstraintLayout>(R.id.selected_audiotrack_container)?.run {
                    val translationY = it.animatedValue as Float
                    this.translationY = translationY
                }
            }

            start()
        }
    }

    private fun showSelectedAudioTrack() {
        if (hideSelectedAudioTrackAnimation?.isRunning == true) {
            hideSelectedAudioTrackAnimation?.cancel()
        }

        if (showSelectedAudioTrackAnimation?.isRunning == true) {
            return
        }

        // Mirror of hideSelectedAudioTrack, but with a target of minus the height. For example, a
        // 120 px bar travels between 120 and -120.
        showSelectedAudioTrackAnimation = ValueAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).translationY, -findViewById<ConstraintLayout>(R.id.selected_audiotrack_container).height.toFloat()).apply {
            duration = 200

            interpolator = DecelerateInterpolator()

            addUpdateListener {
                findViewById<ConstraintLayout>(R.id.selected_audiotrack_container)?.run {
                    val translationY = it.animatedValue as Float
                    this.translationY = translationY
                }
            }

            start()
        }
    }


    /**
     * Three cases. A null track or view clears the selection. The same track as now toggles pause
     * and resume. Any other track replaces the current one and starts loading it.
     */
    private fun togglePlayback(audioTrack: AudioTrack?, audioCategory: AudioCategory?, audioTrackView: AudioTrackView?) {
        when {
            audioTrack == null || audioTrackView == null -> {
                if (musicMediaHandler.mediaLoaded == true) {
                    musicMediaHandler.releaseMedia()
                }

                // The old row is redrawn as paused before the fields are cleared, because after
                // that there is no reference to it left to update.
                currentlySelectedAudioTrack?.mode = 0
                currentlySelectedAudioTrack?.let { currentlySelectedAudioTrackView?.setData(it) }

                currentlySelectedAudioTrack = audioTrack
                currentlySelectedAudioTrackView = audioTrackView
                currentlySelectedAudioCategory = audioCategory

                updatePlaybackUI()
            }
            // Compares only the track, so tapping the selected track again toggles playback
            // instead of reloading it.
            currentlySelectedAudioTrack == audioTrack -> {
                if (musicMediaHandler.isMediaPlaying()) {
                    musicMediaHandler.pauseMedia()
                } else {
                    musicMediaHandler.resumeMedia()
                }
            }
            else -> {
                if (musicMediaHandler.mediaLoaded == true) {
                    musicMediaHandler.releaseMedia()
                }

                // updatePlaybackUI runs here while the fields still point at the old track, so the
                // old row is redrawn as paused. Switching the fields first would leave that row
                // showing its previous mode.
                currentlySelectedAudioTrack?.mode = 0

                updatePlaybackUI()

                currentlySelectedAudioTrack = audioTrack
                currentlySelectedAudioTrackView = audioTrackView

                currentlySelectedAudioCategory = audioCategory

                // Mode 1 makes the second updatePlaybackUI show the spinner and slide the bar in.
                // onLoaded or onStateChanged later moves the mode on.
                currentlySelectedAudioTrack?.mode = 1

                musicMediaHandler.loadMedia(currentlySelectedAudioTrack?.audio_url, context)

                updatePlaybackUI()
            }
        }
    }

    /**
     * Clears the grouped list and shows the loader, then on bgThread fetches the categories and
     * makes one request per category with a slug, one after another.
     */
    private fun loadMusic() {

        adapter.submitList(null)

        findViewById<FrameLayout>(R.id.loading_music).visibility = View.VISIBLE

        bgThread.post {
            try {
                val token = currentSessionToken

                val response = api.getAudioCategories(token).execute()

                when (response.code()) {
                    200 -> {
                        // Filled here and swapped in on the UI thread, so a reload does not
                        // duplicate categories.
                        val loadedCategories = ArrayList<Pair<AudioCategory, List<AudioTrack>>>()

                        // Categories without a slug are skipped, and a non-200 track response is
                        // logged and skipped. For example, five categories, one without a slug and
                        // one failing, yield three pairs plus the trailing empty one.
                        response.body()?.audio_categories?.forEach { audioCategory ->
                            if (audioCategory.category_slug != null) {
                                try {
                                    val audioTracksResponse = api.getAudioTracksByCategory(audioCategory.category_slug!!, token).execute()

                                    when (audioTracksResponse.code()) {
                                        200 -> {
                                            audioTracksResponse.body()?.let {
                                                loadedCategories.add(Pair(audioCategory, it))
                                            }
                                        }
                                        else -> {
                                            logEvent(context, "get_audio_tracks_failed", audioTracksResponse.errorBody()?.string())
                                        }
                                    }
                                } catch (t: IOException) {
                                    // Rethrown to the outer catch. A network error on any category
                                    // therefore ends the whole load with the no-internet toast,
                                    // and nothing is posted to the list.
                                    throw t
                                } catch (t: Exception) {
                                    // Any other error in one category is logged and reported, and
                                    // the loop moves on to the next category.
                                    this@MusicSelectionView.logExceptionEvent("get_audio_tracks_failed", t)
                                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        loadedCategories.add(Pair(AudioCategory(), ArrayList()))

                        // Posting through a view runs the swap on the UI thread, where the
                        // adapters and audiotracksOnCategories are otherwise used.
                        findViewById<FrameLayout>(R.id.loading_music)?.post {
                            audiotracksOnCategories.clear()
                            audiotracksOnCategories.addAll(loadedCategories)
                            adapter.submitList(loadedCategories)
                        }
                    }
                    else -> {
                        logEvent(context, "get_audio_categories_failed", response.errorBody()?.string())
                        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (t: IOException) {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
            } catch (t: Exception) {
                this@MusicSelectionView.logExceptionEvent("get_audio_categories_failed", t)
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                this@MusicSelectionView.trackException("audiotracks_load", t)
            } finally {
                // Runs on success and on every failure, so the loader never stays visible.
                findViewById<FrameLayout>(R.id.loading_music)?.post {
                    findViewById<FrameLayout>(R.id.loading_music)?.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Implemented by the host to learn when to leave this screen and which track was added.
     */
    interface Listener {
        fun onAddYourOwnClicked()
        fun onBack()
        fun onMusicSelected(audioTrack: AudioTrack)
    }

    /**
     * While the category dialog is open, back only closes it; a second press stops the preview and
     * notifies onBack.
     */
    fun onBackPressed() {
        if (findViewById<BottomDialog>(R.id.category_filter).isShowing) {
            findViewById<BottomDialog>(R.id.category_filter).hide()
        } else {
            togglePlayback(null, null, null)
            listener?.onBack()
        }
    }

    /**
     * Only scrolls the grouped list to the top. Filter, playback and loaded data stay as they are.
     */
    fun reset() {
        findViewById<RecyclerView>(R.id.music_list).scrollToPosition(0)
    }
}
