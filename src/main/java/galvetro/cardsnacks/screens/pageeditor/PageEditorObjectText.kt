/*
 * Shows editable page text: updateText applies text, color, font and alignment with defaults.
 * initText does the same, then after layout optionally centers the view in its parent and signals
 * the listener.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import galvetro.cardsnacks.utils.NamedTypeface
import org.jetbrains.anko.textColor

class PageEditorObjectText : AppCompatTextView, PageEditorObject {
    var requestedAlignment: Int = Gravity.CENTER

    var namedTypeface: NamedTypeface? = null

    private var _listener: PageEditorObject.Listener? = null
    override var listener: PageEditorObject.Listener?
        get() = _listener
        set(value) { _listener = value }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Keeps requestedAlignment matching whatever gravity is set, including through updateText.
     */
    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        requestedAlignment = gravity
    }

    fun initText(inputText: String?, inputColor: Int?, inputFont: NamedTypeface?, inputGravity: Int?, autocenter: Boolean = true) {
        updateText(inputText, inputColor, inputFont, inputGravity)
        // Posted so this view and its parent have measured sizes before centering.
        post {
            if (autocenter)
                centerOnParent()
            listener?.onObjectReady(this)
        }
    }

    /**
     * Null color and gravity fall back to black and centered; the font is stored with its name,
     * and the size is always reset to 24 sp.
     */
    fun updateText(inputText: String?, inputColor: Int?, inputFont: NamedTypeface?, inputGravity: Int?) {
        text = inputText
        textColor = inputColor ?: Color.BLACK
        gravity = inputGravity ?: Gravity.CENTER
        requestedAlignment = inputGravity ?: Gravity.CENTER
        typeface = inputFont?.typeface
        namedTypeface = inputFont
        textSize = 24f
    }

    private fun centerOnParent() {
        val parentWidth = (this.parent as View).width
        val parentHeight = (this.parent as View).height

        // Integer division happens before converting: a 1000-wide parent and 301-wide text give
        // 699 / 2 = 349, and text wider than the parent gets a negative offset.
        translationX = ((parentWidth - this.width) / 2).toFloat()
        translationY = ((parentHeight - this.height) / 2).toFloat()
    }

    override val duration: Long
        get() = 0L
}
