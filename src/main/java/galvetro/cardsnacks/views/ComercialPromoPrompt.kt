/*
 * Shows an optional promo block of title, subtitle, body text and button, filled by setData. The
 * whole block is hidden when all four inputs are null. Otherwise each part is shown only when its
 * own value is non-null. The button's action is supplied by the caller through
 * setPromoButtonClickListener.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.comercial_promo_prompt_view.view.*
import galvetro.cardsnacks.R

class ComercialPromoPrompt : RelativeLayout {
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.comercial_promo_prompt_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.comercial_promo_prompt_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.comercial_promo_prompt_view, this)
    }

    fun setPromoButtonClickListener(listener: View.OnClickListener?) {
        comercial_promo_prompt_button.setOnClickListener(listener)
    }

    /**
     * For example, setData(promoTitle = "A", promoButtonText = "Go") shows the block with title
     * and button while subtitle and content are GONE, and setData() hides the whole block.
     */
    fun setData(promoTitle: String? = null, promoSubtitle: String? = null, promoContent: String? = null, promoButtonText: String? = null) {
        if (promoTitle != null || promoSubtitle != null || promoContent != null || promoButtonText != null) {
            comercial_promo_prompt.visibility = View.VISIBLE
            // Text is assigned even when null, which clears any value left from an earlier call.
            comercial_promo_prompt_title.text = promoTitle
            comercial_promo_prompt_title.visibility = if (promoTitle != null) View.VISIBLE else View.GONE
            comercial_promo_prompt_subtitle.text = promoSubtitle
            comercial_promo_prompt_subtitle.visibility = if (promoSubtitle != null) View.VISIBLE else View.GONE
            comercial_promo_prompt_content.text = promoContent
            comercial_promo_prompt_content.visibility = if (promoContent != null) View.VISIBLE else View.GONE
            // When null, the old button text is left in place because the button is hidden anyway.
            if (promoButtonText != null) {
                comercial_promo_prompt_button.text = promoButtonText
                comercial_promo_prompt_button.visibility = View.VISIBLE
            } else {
                comercial_promo_prompt_button.visibility = View.GONE
            }
        } else comercial_promo_prompt.visibility = View.GONE
    }
}
