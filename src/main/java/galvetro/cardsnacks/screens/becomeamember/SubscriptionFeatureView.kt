/*
 * A row view that shows one icon, title and description layout, filled either from constructor
 * arguments or from XML attributes. Both paths end in updateView, which does the inflation, so
 * each constructor that calls it adds the layout once.
 */
package galvetro.cardsnacks.screens.becomeamember

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import galvetro.cardsnacks.R

class SubscriptionFeatureView : RelativeLayout {

    constructor(context : Context) : super(context) {
    }

    constructor(context: Context, icon : Int?, title : String?, description :String?) : super(context) {
        updateView(icon, title, description)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttribs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttribs(attrs)
    }

    private fun loadAttribs(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SubscriptionFeatureView)
        // A missing icon attribute returns -1, which becomes null, so the layout's own image stays
        // as it is.
        val icon = a.getResourceId(1, -1).takeIf { it != -1 }
        val title = a.getString(2)
        val description = a.getString(0)
        a.recycle()

        updateView(icon, title, description)
    }

    /**
     * Title and description are set even when null, which clears their text, while the icon is
     * only replaced when a resource id is given.
     */
    private fun updateView(icon : Int? = null, title : String? = null, description :String? = null) {
        RelativeLayout.inflate(context, R.layout.subscription_feature_view, this)

        icon?.also {
            findViewById<ImageView>(R.id.subscription_feature_icon).setImageResource(it)
        }

        findViewById<TextView>(R.id.subscription_feature_title).apply {
            text = title
        }

        findViewById<TextView>(R.id.subscription_feature_description).apply {
            text = description
        }
    }
}
