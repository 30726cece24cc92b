/*
 * A selectable subscription option card. Every constructor inflates the layout first, because the
 * attribute constructors then look up its child views to set the description, prices and colors.
 * After that they apply the initial selected flag through updateSelectedUI. The two color fields
 * start with resource defaults and may be overridden by attributes. updateSelectedUI uses them to
 * tint the background and the selection marker, so callers change the selection later by calling
 * it again.
 */
package galvetro.cardsnacks.screens.becomeamember

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.setBackgroundColorTint

class SubscriptionView : ConstraintLayout {

    /**
     * Property initializers run after the superclass constructor, so context is already available
     * to resolve these default colors.
     */
    private var selectedColor : Int? = ContextCompat.getColor(context, R.color.cardsnacksRed)
    private var unselectedColor : Int? = ContextCompat.getColor(context, R.color.grayC8)

    constructor(context: Context) : super(context) {
        ConstraintLayout.inflate(context, R.layout.subscription_view, this)
    }

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.subscription_view, this)
        loadAttribs(attrs)
    }

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr){
        ConstraintLayout.inflate(context, R.layout.subscription_view, this)
        loadAttribs(attrs)
    }

    private fun loadAttribs(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SubscriptionView)
        val description = a.getString(0)
        findViewById<TextView>(R.id.description).apply {
            text = description
        }

        // -1f marks "not set". When the attribute is absent, the price text keeps what the layout
        // defines; a value of 4.5 is shown as $4.50.
        val price = a.getFloat(1, -1f)
        if(price != -1f){
            findViewById<TextView>(R.id.price).apply {
                text = String.format("$%.2f", price)
            }
        }

        // Unlike price, the per-month row is hidden when the attribute is missing. Its value is
        // formatted through a string resource template.
        val pricePerMonth = a.getFloat(2, -1f)
        if(pricePerMonth != -1f){
            findViewById<LinearLayout>(R.id.price_per_month).visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_per_month_text).apply {
                text = String.format(context.getString(R.string.price_per_month), pricePerMonth)
            }
        }
        else {
            findViewById<LinearLayout>(R.id.price_per_month).visibility = View.GONE
        }
        
        // The attribute color replaces the resource default, and that default is also the fallback
        // when the attribute is absent.
        selectedColor = selectedColor?.let { a.getColor(4, it)}
        unselectedColor = unselectedColor?.let { a.getColor(6, it)}

        // The selection UI is applied only after both colors are resolved. The typed array is
        // recycled last because every read above needs it.
        val selected = a.getBoolean(3, false)
        updateSelectedUI(selected)
        a.recycle()
    }

    /**
     * Both branches tint the same two views. They differ only in color, marker visibility and star
     * icon.
     */
    fun updateSelectedUI(selected: Boolean){
        if(selected){
            findViewById<View>(R.id.subscription_selected).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.star).setImageResource(R.drawable.ic_star_filled)
            selectedColor?.also {
                findViewById<ConstraintLayout>(R.id.subscription_background).setBackgroundColorTint(it)
                findViewById<View>(R.id.subscription_selected).setBackgroundColorTint(it)
            }
        }
        else{
            findViewById<View>(R.id.subscription_selected).visibility = View.GONE
            findViewById<ImageView>(R.id.star).setImageResource(R.drawable.ic_star_outline)
            unselectedColor?.also {
                findViewById<ConstraintLayout>(R.id.subscription_background).setBackgroundColorTint(it)
                findViewById<View>(R.id.subscription_selected).setBackgroundColorTint(it)
            }
        }

    }

}
