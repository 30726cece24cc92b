/*
 * Shows a page editor image: initImage loads a path through Glide and places the drawable on this
 * view itself. After the next layout pass it can fit and center the view in its parent, then tells
 * the listener the object is ready.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PageEditorObjectImage : AppCompatImageView, PageEditorObject {

    var source: String? = null

    private var _listener: PageEditorObject.Listener? = null
    override var listener: PageEditorObject.Listener?
        get() = _listener
        set(value) { _listener = value }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initImage(imagePath: String, autocenter: Boolean = true) {
        source = imagePath
        Glide.with(this)
            .load(imagePath)
            .listener(object : RequestListener<Drawable> {
                // Returning true tells Glide this listener consumed the result, so the drawable
                // must be set here by hand.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    setImageDrawable(resource)
                    // Posted so the parent's size is measured first; a null resource skips both
                    // centering and the ready callback.
                    post{
                        resource?.let {
                            if (autocenter) {
                                centerInParent(it.intrinsicWidth, it.intrinsicHeight)
                            }
                            listener?.onObjectReady(this@PageEditorObjectImage)
                        }
                    }
                    return true
                }

                // Returning false leaves the failure to Glide's normal handling; the listener is
                // not notified.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(this)
    }

    override val duration: Long
        get() = 0L

    /**
     * Needs a View parent, or the cast throws. Keeps the aspect ratio: a 200x200 image in a
     * 1000x500 parent gets scale min(5, 2.5) = 2.5, size 500x500, translationX 250 and
     * translationY 0.
     */
    internal fun centerInParent(imageWidth: Int, imageHeight: Int) {
        val parentWidth = (this.parent as View).width
        val parentHeight = (this.parent as View).height

        val scaleFactor = (parentWidth / imageWidth.toFloat()).coerceAtMost(parentHeight / imageHeight.toFloat())

        val scaledImageWidth = imageWidth * scaleFactor
        val scaledImageHeight = imageHeight * scaleFactor

        layoutParams.width = scaledImageWidth.toInt()
        layoutParams.height = scaledImageHeight.toInt()


        translationX = (parentWidth - scaledImageWidth) / 2
        translationY = (parentHeight - scaledImageHeight) / 2
    }
}
