/*
 * Draws one audio track row. setData writes the name and the card tint, then uses the track's mode
 * to choose what is visible: the play button, the progress bar, or the pause button with its
 * Lottie animation. In playing mode a single, lazily created ValueAnimator rotates the vinyl image
 * and is reused across binds by pausing and resuming it. The vinylSpinning flag records whether
 * the bound mode wants the spin, so attaching to a window resumes it only then, and detaching
 * always pauses it.
 */
package galvetro.cardsnacks.screens.music

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar

import com.airbnb.lottie.LottieAnimationView

import galvetro.cardsnacks.R
import galvetro.cardsnacks.model.AudioTrack
import galvetro.cardsnacks.utils.applyStrictShadow
import galvetro.cardsnacks.utils.applyOverallColorFilter
import galvetro.cardsnacks.utils.setBackgroundColorTint

class AudioTrackView(context: Context) : RelativeLayout(context) {

  init {
    View.inflate(context, R.layout.audiotrack_item_view, this)
    // Both icons get the same 4f shadow once here, so setData only has to toggle their visibility.
    findViewById<ImageView>(R.id.pause_button).applyStrictShadow(4f)
    findViewById<ImageView>(R.id.play_button).applyStrictShadow(4f)
  }

  fun setData(audioTrack: AudioTrack) {
    findViewById<TextView>(R.id.name).text = audioTrack.displayName
    findViewById<View>(R.id.background_card).setBackgroundColorTint(audioTrack.color)

    // A mode other than 0, 1 or 2 matches no branch and leaves the previous bind's visibilities
    // and spin state unchanged.
    when (audioTrack.mode) {
      // idle: show the play button
      0 -> {
        findViewById<ImageView>(R.id.pause_button).visibility = GONE
        findViewById<ImageView>(R.id.play_button).visibility = VISIBLE
        findViewById<LottieAnimationView>(R.id.play_animation).visibility = GONE
        findViewById<ContentLoadingProgressBar>(R.id.playback_loading).visibility = GONE
        stopVinylAnimation()
      }
      // loading: show the progress bar
      1 -> {
        findViewById<ImageView>(R.id.pause_button).visibility = GONE
        findViewById<ImageView>(R.id.play_button).visibility = GONE
        findViewById<LottieAnimationView>(R.id.play_animation).visibility = GONE
        findViewById<ContentLoadingProgressBar>(R.id.playback_loading).visibility = VISIBLE
        stopVinylAnimation()
      }
      // playing: show the pause button and spin the vinyl
      2 -> {
        findViewById<ImageView>(R.id.pause_button).visibility = VISIBLE
        findViewById<ImageView>(R.id.play_button).visibility = GONE
        findViewById<LottieAnimationView>(R.id.play_animation).visibility = VISIBLE
        findViewById<ContentLoadingProgressBar>(R.id.playback_loading).visibility = GONE
        startVinylAnimation(findViewById<ImageView>(R.id.vinyl))
      }

    }
    // The white filter is reapplied on every bind, whatever the mode.
    findViewById<LottieAnimationView>(R.id.play_animation).applyOverallColorFilter(ContextCompat.getColor(context, R.color.white))
  }

  /**
   * This is created on the first playing bind and never cleared, so later binds pause or resume
   * the same animator. Kotlin runs these initializers after the init block above, in declaration
   * order.
   */
  private var currentAnimation: ValueAnimator? = null

  // True while the bound mode wants the vinyl spinning.
  private var vinylSpinning = false

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (vinylSpinning) currentAnimation?.resume()
  }

  override fun onDetachedFromWindow() {
    currentAnimation?.pause()
    super.onDetachedFromWindow()
  }


  private fun startVinylAnimation(imageView: View) {
    vinylSpinning = true
    if (currentAnimation == null) {
      // The angle runs from 0 to 360 in 1800 ms, linearly and repeating, so at 900 ms the vinyl
      // sits at 180 degrees.
      val animation = ValueAnimator.ofFloat(0f, 360f)
      animation.duration = 1800L
      animation.repeatCount = ValueAnimator.INFINITE
      animation.interpolator = LinearInterpolator()
      animation.addUpdateListener {
        val animatedValue = it.animatedValue
        imageView.rotation = animatedValue as Float
      }
      currentAnimation = animation
      animation.start()
    } else {
      // Resuming keeps the angle where the last pause left it instead of restarting from 0.
      currentAnimation?.resume()
    }
  }

  private fun stopVinylAnimation() {
    vinylSpinning = false
    currentAnimation?.pause()
  }

}
