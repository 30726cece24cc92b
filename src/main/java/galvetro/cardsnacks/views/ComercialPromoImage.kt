/*
 * Shows either a promotional image or fallback contact links, chosen by setData. Every constructor
 * inflates the same layout and wires the two contact buttons to open fixed external pages through
 * openURL. Click handling for the image itself is left to the caller through
 * setComercialImageClickListener. With a URL, Glide loads it into comercial_image and the contact
 * block is hidden; with null, the image is hidden and the contacts are shown.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.comercial_promo_image_view.view.*
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.openURL
import org.jetbrains.anko.sdk27.coroutines.onClick

class ComercialPromoImage : RelativeLayout {
    /**
     * The three constructors repeat the same setup, so the view behaves alike whether it is
     * created in code or inflated from XML with or without a style attribute.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.comercial_promo_image_view, this)

        comercial_contact_fb.onClick {
            openURL(this@ComercialPromoImage, "https://www.facebook.com/example-page")
        }

        comercial_contact_ig.onClick {
            openURL(this@ComercialPromoImage, "https://www.instagram.com/example-page/")
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.comercial_promo_image_view, this)

        comercial_contact_fb.onClick {
            openURL(this@ComercialPromoImage, "https://www.facebook.com/example-page")
        }

        comercial_contact_ig.onClick {
            openURL(this@ComercialPromoImage, "https://www.instagram.com/example-page/")
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.comercial_promo_image_view, this)

        comercial_contact_fb.onClick {
            openURL(this@ComercialPromoImage, "https://www.facebook.com/example-page")
        }

        comercial_contact_ig.onClick {
            openURL(this@ComercialPromoImage, "https://www.instagram.com/example-page/")
        }
    }

    /**
     * Passing null clears any listener set earlier.
     */
    fun setComercialImageClickListener(listener: View.OnClickListener?) {
        comercial_image.setOnClickListener(listener)
    }

    /**
     * Calling setData() with no argument takes the null branch and shows the contact links.
     * Visibility is switched before the load starts, so the image area is already on screen while
     * Glide fetches.
     */
    fun setData(promoImageURL: String? = null) {
        if (promoImageURL != null) {
            comercial_image.visibility = View.VISIBLE
            comercial_contact_data.visibility = View.GONE
            // Glide.with(this) ties the request to this view, so Glide manages the load along with
            // the view's host.
            Glide
                .with(this)
                .load(promoImageURL)
                .into(comercial_image)
        } else {
            comercial_image.visibility = View.GONE
            comercial_contact_data.visibility = View.VISIBLE
        }
    }
}
