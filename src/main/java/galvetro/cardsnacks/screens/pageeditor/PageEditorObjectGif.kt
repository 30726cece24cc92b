/*
 * Shows an animated GIF as an editor object. initGif takes a local path or an http(s) URL; a URL
 * is first downloaded by Glide as a file, then both cases load from a file path into a
 * GifDrawable. After that, a posted step optionally scales and centres the view in its parent,
 * tells the listener the object is ready and starts the animation. resume, pause and seekTo act on
 * the current drawable and do nothing before one is set.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

import kotlin.math.floor

import pl.droidsonroids.gif.GifDrawable

class PageEditorObjectGif : AppCompatImageView, PageEditorObject {
	override var listener: PageEditorObject.Listener? = null
	var source: String? = null

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	/**
	 * Milliseconds from the GIF; 0 while no drawable is set.
	 */
	override val duration
		get() = ((drawable as GifDrawable?)?.duration ?: 0).toLong()

	fun initGif(imagePath: String, autocenter: Boolean = true) {
		source = imagePath
		// The "http" prefix check also matches https URLs.
		if(imagePath?.startsWith("http") == true) Glide.with(this).asFile().load(imagePath).listener(object : RequestListener<File> {
			override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
				loadImageFromPath(resource?.absolutePath, autocenter)
				return true
			}

			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
				e?.message?.let {
					Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
				}
				// On failure the listener never gets onObjectReady.
				return false
			}
		}).preload()
		else loadImageFromPath(source, autocenter)
	}

	private fun loadImageFromPath(path: String?, autocenter: Boolean) {
		val image = GifDrawable(null, Uri.parse("file://${path}"))
		setImageDrawable(image)
		// Posting defers the work until the view is laid out, so the parent's size is known for
		// centring.
		post {
			if(autocenter) centerInParent(image.intrinsicWidth, image.intrinsicHeight)
			listener?.onObjectReady(this)
			image.start()
		}
	}

	private fun centerInParent(imageWidth: Int, imageHeight: Int) {
		(parent as View).let { p ->
			val parentWidth = p.width.toFloat()
			val parentHeight = p.height.toFloat()
			val imageWidth = imageWidth.toFloat()
			val imageHeight = imageHeight.toFloat()
			// The smaller ratio fits the image inside the parent: parent 1000x500, image 200x200
			// gives min(5, 2.5) = 2.5, so 500x500 with translationX 250 and translationY 0.
			val ratio = (parentWidth / imageWidth).coerceAtMost(parentHeight / imageHeight)
			val correctedWidth = (imageWidth * ratio).toFloat()
			val correctedHeight = (imageHeight * ratio).toFloat()
			layoutParams.width = correctedWidth.toInt()
			layoutParams.height = correctedHeight.toInt()
			translationX = (parentWidth - correctedWidth) / 2f
			translationY = (parentHeight - correctedHeight) / 2f
		}
	}

	fun resume() {
		(drawable as GifDrawable?)?.start()
	}

	fun pause() {
		(drawable as GifDrawable?)?.stop()
	}

	fun seekTo(time: Int) {
		(drawable as GifDrawable?)?.apply {
			// wrap the time into a single loop of the gif
			if(duration == 0) return@apply
			// Integer division counts whole loops: time 2500 with duration 1000 gives 2 loops and
			// a seek to 500.
			val loops = floor((time / duration).toDouble())
			seekToBlocking((time - duration * loops).toInt())
		}
	}
}
