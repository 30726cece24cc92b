/*
 * A bottom sheet that hosts one content view in a container, slides it up from below while fading
 * in a backdrop, and reverses both to dismiss. show() makes the dialog visible and posts the
 * animations to run after layout. hide() starts the reverse, and the dialog becomes GONE and tells
 * the listener only when the slide-out ends.
 */
package galvetro.cardsnacks.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import galvetro.cardsnacks.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class BottomDialog : ConstraintLayout {

    /**
     * Set at the start of show() and hide(), not when their animations finish.
     */
    var isShowing: Boolean = false

    var listener: Listener? = null

    var verticalMatchParent = false
        set(value) {
            field = value
            if (value) {
                container.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

    var clickOutsideToDismiss = true
        set(value) {
            field = value
            // When the backdrop is not clickable, taps on it no longer trigger hide().
            backdrop.isClickable = value
        }

    /**
     * When false, show() and hide() leave the backdrop's alpha untouched.
     */
    var backdropDisplay = true

    /**
     * Looked up on each access, so it works only after setUp() has inflated the layout.
     */
    private val container: FrameLayout
        get() = findViewById(R.id.container)

    private val backdrop: View
        get() = findViewById(R.id.backdrop)

    private val bgOpenAnimation by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { backdrop.alpha = it.animatedValue as Float }
        }
    }

    /**
     * The start and end values are fixed on first use. With the container at y 400 and height 600,
     * it slides from 1000 up to 400 on every later show.
     */
    private val openAnimation by lazy {
        ValueAnimator.ofFloat(
            container.y + container.height, container.y
        ).apply {
            addUpdateListener { container.y = it.animatedValue as Float }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) = Unit
                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationStart(animation: Animator) {
                    visibility = View.VISIBLE
                    container.visibility = View.VISIBLE
                }
            }
            )
            interpolator = DecelerateInterpolator()
        }
    }

    private val bgCloseAnimation by lazy {
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { backdrop.alpha = it.animatedValue as Float }
        }
    }

    /**
     * Built on the first hide() from the container's position at that moment, and those two values
     * are reused afterwards.
     */
    private val closeAnimation by lazy {
        ValueAnimator.ofFloat(
            container.y, container.y + container.height
        ).apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener { container.y = it.animatedValue as Float }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = Unit
                override fun onAnimationStart(animation: Animator) = Unit
                // GONE is set only here, so the dialog stays visible until the slide-out
                // completes.
                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.GONE
                    listener?.onHide()
                }

                override fun onAnimationCancel(animation: Animator) = Unit
            })
        }
    }

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUp()
    }

    private fun setUp() {
        // Inflates into this view itself, so container and backdrop become its children.
        ConstraintLayout.inflate(context, R.layout.bottom_dialog, this)
        backdrop.onClick {
            hide()
        }
        // Swallow taps on the content so they don't reach the backdrop
        container.onClick { }
    }

    fun setContent(view: View) {
        container.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        invalidate()
    }

    fun getContent(): View? {
        if (container.childCount > 0) return container.getChildAt(0)
        else return null
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE

        // Deferred until after layout so the lazy open animator reads a measured container height
        // rather than zero.
        post {
            openAnimation.start()
            if (backdropDisplay) bgOpenAnimation.start()
        }
    }

    fun hide() {
        isShowing = false
        closeAnimation.start()
        if (backdropDisplay) bgCloseAnimation.start()
    }

    interface Listener {

        fun onHide()
    }
}
