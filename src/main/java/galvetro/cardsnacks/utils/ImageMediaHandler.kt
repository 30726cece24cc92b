/*
 * Loads one image URL into an ImageView through Glide with centre cropping, and tells the
 * inherited listener when the image is ready. The mediaLoaded flag is the shared state: loadMedia
 * sets it before starting the request, so later calls do nothing until releaseMedia clears the
 * view and resets it. A new image can only be loaded into the handler after releaseMedia has run.
 */
package galvetro.cardsnacks.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageMediaHandler(options: Bundle? = null) : MediaHandler(options) {
    private var imageView: ImageView? = null

    /**
     * Chooses the Glide.with overload from the runtime type of the argument; any other type throws
     * before a request is built.
     */
    private fun loadWithGlide(with: Any): RequestManager {
        return if (with is Activity) {
            Glide.with(with)
        } else if (with is FragmentActivity) {
            Glide.with(with)
        } else if (with is View) {
            Glide.with(with)
        } else if (with is Fragment) {
            Glide.with(with)
        } else if (with is Context) {
            Glide.with(with)
        } else {
            throw Exception("with must be Activity, FragmentActivity, View, Fragment or Context")
        }
    }

    override fun releaseMedia(){
        // A transparent colour resource blanks the view, and the reference is kept, so the next
        // loadMedia can reuse it.
        imageView?.setImageResource(android.R.color.transparent)
        mediaLoaded = false
    }

    /**
     * The target is stored even when no request starts, so releaseMedia always clears the last
     * view passed in; a null or blank url, or one sent while mediaLoaded is true, loads nothing.
     */
    fun loadMedia(glideWith: Any, url: String?, target: ImageView){
        imageView = target
        if(target != null && url != null && !url.isBlank() && !mediaLoaded){
            // Set before the request runs, so a second call during a slow load does not start a
            // second request; a failed load leaves it true.
            mediaLoaded = true
            loadWithGlide(glideWith)
                .load(url)
                .centerCrop()
                .listener(object:RequestListener<Drawable>{
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        listener?.onLoaded()
                        // Returning false lets Glide put the drawable into the target itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // The listener hears nothing on failure, and returning false leaves the
                        // failure to Glide's default handling.
                        return false
                    }
                })
                .into(target)
        }
    }
}
