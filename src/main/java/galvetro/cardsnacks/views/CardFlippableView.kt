/*
 * Stacks card pages in a container and lets the user flip them around their left edge by dragging
 * sideways or tapping. A drag rotates one chosen page directly. On release, finishFlipAnimation
 * picks open or close from the release speed and angle, and flipPage animates rotationY to that
 * end. updateSelectedPage recomputes selectedPage on every drag step and animation frame, and
 * snapPage sets every page's rotation once an animation ends. Callers fill pages and call load
 * before use; the listener hears of selection changes, display, swipes and taps.
 */
package galvetro.cardsnacks.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.constraintlayout.solver.widgets.Rectangle
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.sqrt

class CardFlippableView: RelativeLayout {

    interface Listener {

        /**
         * Called by snapPage and updateSelectedPage, so it fires on every drag step and animation
         * frame, often with an unchanged value.
         */
        fun onSelectedPageUpdated()

        /**
         * Posted after each size change, so it runs once the layout pass has finished.
         */
        fun onDisplayed()

        /**
         * Fires on ACTION_UP only when a page was being dragged.
         */
        fun onSwiped()

        /**
         * Fires on ACTION_UP when the finger ended within the tap distance of where it went down.
         */
        fun onClicked()

    }

    var listener: Listener?              = null

    /**
     * Pages with a lower index are flipped open at the minimum angle; this page and later ones sit
     * closed at the maximum angle.
     */
    var selectedPage:      Int           = 0

    /**
     * Index 0 is the top page; load adds them in reverse so it is drawn last.
     */
    val pages:        ArrayList<BaseCardPageView>
                                by lazy { arrayListOf<BaseCardPageView>() }

    /**
     * Finger position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
     * drag.
     */
    private val downPos:                    PointF
                                by lazy { PointF() }

    /**
     * Set while a finger or an animation moves a page and cleared when an animation ends;
     * updateSelectedPage branches on it.
     */
    internal var draggingPage:              BaseCardPageView?
                                            = null

    /**
     * Paused whenever a new drag step or flip starts, so two sources never write rotationY at
     * once.
     */
    private var currentAnimator:            ValueAnimator?
                                            = null

    /**
     * Stays -1 until the first touch event, which makes that event's delta 0.
     */
    private var lastFrameTime:              Long
                                            = -1

    /**
     * Horizontal pixels moved in the last ACTION_MOVE; divided by the event delta in ms to give
     * the release speed.
     */
    private var lastDeltaS:                 Float
                                            = 0f

    private var lastHorizontalTouchPos:     Float
                                            = -1f

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.card_flippable_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.card_flippable_view, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.card_flippable_view, this)
    }

    /**
     * Must run after pages is filled, and again after it changes, since it rebuilds the container
     * from pages.
     */
    fun load() {

        val params      = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                      LayoutParams.MATCH_PARENT)

        findViewById<RelativeLayout>(R.id.pages_container).removeAllViews()

        val density = context.resources.displayMetrics.density

        // Added last to first so that the first page ends up on top
        pages.asReversed().forEach { view ->
            findViewById<RelativeLayout>(R.id.pages_container).addView(view)

            // Posted so that height is measured; pivotX 0 with pivotY at mid-height turns each
            // page about its left edge.
            view.post{
                view.layoutParams = params
                view.pivotX       = 0f
                view.pivotY       = height / 2f

                // Scale the camera distance with the screen density
                view.cameraDistance = view.cameraDistance * ((density + density / 3) * BuildConfig.FLIP_ANIMATION_CAMERA_DISTANCE_FACTOR)
            }

        }

        // Gives the newly added pages the rotations for the current selectedPage before they show.
        snapPage(selectedPage)
        disableUnnecessaryUI()
        enableNecessaryUI()

        // The fake second page is hidden when there is no page after the selected one.
        findViewById<View>(R.id.fake_second_page).visibility = if(pages.isEmpty() || selectedPage >= pages.size-1) View.GONE else View.VISIBLE

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        post{
            listener?.onDisplayed()
        }

    }

    /**
     * Offsets the container by this view's own x and y, so the bounds are in the parent's
     * coordinates.
     */
    fun getPageBounds(): Rectangle
        = Rectangle().also { it.setBounds ( (x + findViewById<RelativeLayout>(R.id.pages_container).x).toInt(), (y + findViewById<RelativeLayout>(R.id.pages_container).y).toInt()  , findViewById<RelativeLayout>(R.id.pages_container).width, findViewById<RelativeLayout>(R.id.pages_container).height) }

    fun flipOpen() {
        // The last page cannot be opened, so this does nothing when it is already selected.
        if (selectedPage < pages.size-1) {
            flipPage(selectedPage, true)
        }
    }

    fun flipClose() {
        if(selectedPage>0) {
            // Closing means turning back the page just before the selected one, which puts it on
            // top again.
            flipPage(selectedPage-1, false)
        }
    }

    /**
     * Sets rotations at once with no animation: for index 2 of 4 pages, pages 0 and 1 open showing
     * their backs and pages 2 and 3 close.
     */
    internal fun snapPage(pageIndex: Int) {

        selectedPage    = pageIndex

        listener?.onSelectedPageUpdated()

        pages.forEachIndexed { index, page ->
            if (index < pageIndex) {
                page.rotationY = BuildConfig.FLIP_ANIMATION_MIN_ANGLE
                page.backMode(true)
            } else {
                page.rotationY = BuildConfig.FLIP_ANIMATION_MAX_ANGLE
                page.backMode(false)
            }
        }

        disableUnnecessaryUI()
        enableNecessaryUI()

        findViewById<View>(R.id.fake_second_page).visibility = if(pages.isEmpty() || selectedPage >= pages.size-1) View.GONE else View.VISIBLE

    }

    /**
     * A page caught mid-rotation wins first. Otherwise opening takes the first closed page except
     * the last, and closing takes the last fully open page. Returns null if none fits.
     */
    private fun solvePageToBeMoved(whenOpening: Boolean): BaseCardPageView? {

        pages.forEach { page ->
            if (page.rotationY < BuildConfig.FLIP_ANIMATION_MAX_ANGLE && page.rotationY > BuildConfig.FLIP_ANIMATION_MIN_ANGLE) return page
        }

        if (whenOpening) {
            pages.forEachIndexed { index, page ->
                if (page.rotationY == BuildConfig.FLIP_ANIMATION_MAX_ANGLE && index<pages.size-1) return page
            }
        } else {
            for (index in pages.size-1 downTo 0) {
                val page = pages[index]
                if (page.rotationY == BuildConfig.FLIP_ANIMATION_MIN_ANGLE) return page
            }
        }

        return null

    }

    private fun disableUnnecessaryUI() {

        pages.forEachIndexed { index, page ->
            if(selectedPage!=index) {
                page.disableUnnecessaryUI()
            }
        }

    }

    private fun enableNecessaryUI() {

        pages.forEachIndexed { index, page ->
            if(selectedPage==index) {
                page.enableNecessaryUI()
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Worked out before the null check, so every call updates lastFrameTime.
        val delta = if (lastFrameTime == -1L) 0L else System.currentTimeMillis() - lastFrameTime
        lastFrameTime = System.currentTimeMillis()

        if (event == null) return false

        when(event.actionMasked) {

            MotionEvent.ACTION_DOWN -> {

                // Turns off controls on the pages that are not selected while a gesture runs.
                disableUnnecessaryUI()

                downPos.x = event.x
                downPos.y = event.y

                lastHorizontalTouchPos  = event.x
                lastDeltaS              = 0f

                draggingPage            = null

            }

            MotionEvent.ACTION_MOVE -> {

                // Lets the finger take over a running flip at its current angle.
                currentAnimator?.pause()

                lastDeltaS = event.x - lastHorizontalTouchPos
                // A leftward or zero move opens. With sensitivity s, moving 10 px left lowers
                // rotationY by 10·s, kept within the min and max angles.
                val page = solvePageToBeMoved(lastDeltaS<=0)
                draggingPage = page
                page?.let {
                    it.rotationY += (lastDeltaS) * BuildConfig.FLIP_ANIMATION_SENSITIVITY
                    it.rotationY = it.rotationY.coerceAtMost(BuildConfig.FLIP_ANIMATION_MAX_ANGLE).coerceAtLeast(BuildConfig.FLIP_ANIMATION_MIN_ANGLE)
                    updateSelectedPage()
                }
                lastHorizontalTouchPos  = event.x

            }

            MotionEvent.ACTION_UP -> {

                draggingPage?.let {
                    listener?.onSwiped()
                    // Speed is pixels per ms of the last move step only, so a quick final flick
                    // sets the direction.
                    finishFlipAnimation(it, (lastDeltaS/delta).toDouble())
                }

                val dist = sqrt(
                    (downPos.x - event.x).toDouble().pow(2).toFloat()
                  + (downPos.y - event.y).toDouble().pow(2).toFloat()
                ).absoluteValue

                if(dist<= BuildConfig.FLIP_ANIMATION_TAP_THRESHOLD) {

                    listener?.onClicked()

                    // The first page only opens and the last only closes; a middle page opens on a
                    // tap right of width times the factor, for example past 500 px on a 1000 px
                    // view with a factor of 0.5.
                    when (selectedPage) {
                        0 -> {
                            flipOpen()
                        }
                        pages.size-1 -> {
                            flipClose()
                        }
                        else -> {
                            if (event.x > width.toFloat() * BuildConfig.FLIP_ANIMATION_TAP_IS_ADVANCE_FACTOR_THRESHOLD) {
                                flipOpen()
                            } else {
                                flipClose()
                            }
                        }
                    }

                }

            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancel settles the page by angle alone, as a zero speed.
                draggingPage?.let { finishFlipAnimation(it, 0.0) }
            }

            else -> return false

        }

        // Returning true for ACTION_DOWN is what keeps the later move and up events coming.
        return true

    }

    private fun finishFlipAnimation(page: BaseCardPageView, speed: Double) {

        val angle = page.rotationY
        val pageIndex = pages.indexOf(page)

        // Speeds exactly at the threshold match the first band, since when takes the first match.
        when (speed) {
            in (-BuildConfig.FLIP_ANIMATION_SPEED_THRESHOLD)..(BuildConfig.FLIP_ANIMATION_SPEED_THRESHOLD) -> {
                if (angle < BuildConfig.FLIP_ANIMATION_STOPPED_ANGLE_THRESHOLD) {
                    flipPage(pageIndex, true)
                } else {
                    flipPage(pageIndex, false)
                }
            }
            in Double.NEGATIVE_INFINITY..(-BuildConfig.FLIP_ANIMATION_SPEED_THRESHOLD) -> {
                // A fast leftward release opens unless the page is still above the opening angle
                // threshold.
                if (angle < BuildConfig.FLIP_ANIMATION_OPENING_ANGLE_THRESHOLD) {
                    flipPage(pageIndex, true)
                } else {
                    flipPage(pageIndex, false)
                }
            }
            in (BuildConfig.FLIP_ANIMATION_SPEED_THRESHOLD)..Double.POSITIVE_INFINITY -> {
                // A fast rightward release closes if the page is past the closing angle threshold.
                if (angle > BuildConfig.FLIP_ANIMATION_CLOSING_ANGLE_THRESHOLD) {
                    flipPage(pageIndex, false)
                } else {
                    flipPage(pageIndex, true)
                }
            }
        }

    }

    internal fun updateSelectedPage() {

        draggingPage?.let { page ->

            page.backMode(page.rotationY<-90)
            val pageIndex   = pages.indexOf(page)

            // Hidden when the moving page is one of the last two, since no page would be left
            // behind the next one.
            findViewById<View>(R.id.fake_second_page).visibility = if(pageIndex+2>=pages.size) View.GONE else View.VISIBLE
            // Above the threshold the moving page still counts as shown; below it the next page
            // does. Dragging page 1 gives 1 or 2.
            val selectedPage = pageIndex + if(page.rotationY>BuildConfig.FLIP_ANIMATION_SELECTED_PAGE_THRESHOLD) 0 else +1

            this.selectedPage = selectedPage
            listener?.onSelectedPageUpdated()
            return

        } ?: run {

            // With no page moving, the first closed page is selected; if every page is open this
            // falls back to 0.
            val closedPage  = pages.firstOrNull{ it.rotationY == BuildConfig.FLIP_ANIMATION_MAX_ANGLE }

            closedPage?.let {
                selectedPage = pages.indexOf(it)
                listener?.onSelectedPageUpdated()
                return
            }

            selectedPage = 0
            listener?.onSelectedPageUpdated()

        }

    }

    private fun flipPage(rawPage: Int, open: Boolean) {

        currentAnimator?.pause()

        // Out-of-range indexes are clamped, so -1 flips page 0.
        fun clamp(v: Int, min: Int, max: Int): Int = if(v>max) max else if(v<min) min else v

        if(pages.isNotEmpty()) {

            val page    = clamp(rawPage, 0, pages.size-1)
            val view    = pages[page]
            val angle   = if (open) {
                BuildConfig.FLIP_ANIMATION_MIN_ANGLE
            } else {
                BuildConfig.FLIP_ANIMATION_MAX_ANGLE
            }

            // Animates from the current angle, so a flip can resume from wherever a drag left the
            // page.
            val animator = ValueAnimator.ofFloat(view.rotationY, angle).apply {
                duration = BuildConfig.FLIP_ANIMATION_DURATION
                interpolator = DecelerateInterpolator()
                addUpdateListener { animator ->
                    val value = animator.animatedValue as Float
                    view.rotationY = value
                    // Each frame re-derives selectedPage through the draggingPage branch.
                    updateSelectedPage()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Opening page p leaves p+1 on top; closing leaves p on top.
                        snapPage(if (open) page + 1 else page)
                        draggingPage = null
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        // Marks the page as moving so frame updates drive the selection from it.
                        draggingPage = view
                    }

                })
            }

            animator.start()
            currentAnimator = animator

        }

    }

}
