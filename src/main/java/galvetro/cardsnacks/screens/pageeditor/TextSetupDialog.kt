/*
 * A dialog view for composing a text object. It seeds its state from an optional existing text
 * object, shows that state in the inflated controls, and hands the chosen text, color, font and
 * alignment to a listener on confirm. The four current* fields hold the result, and each handler
 * keeps them in step with the text_input preview. The constructor drives the setup: inflate the
 * layout, copy the original's values, apply them, then wire handlers and build the font list.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.text_object_setup_dialog.view.*
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.NamedTypeface
import galvetro.cardsnacks.utils.loadFonts
import galvetro.cardsnacks.utils.openKeyboard
import galvetro.cardsnacks.utils.trackEvent
import org.jetbrains.anko.sdk27.coroutines.onClick

class TextSetupDialog(
    _originalTextObject: PageEditorObjectText? = null,
    _listener: Listener? = null,
    _eventBaseName: String,
    context: Context
) : ConstraintLayout(context) {
    /**
     * Defaults used when no original object is given: empty text, black, the default typeface and
     * centered alignment.
     */
    private var currentText = ""
    private var currentColor = Color.BLACK
    private var currentTypeface = NamedTypeface("default", context.getString(R.string.default_regular), Typeface.DEFAULT)
    private var currentAlignment = Gravity.CENTER
    private val originalTextObject = _originalTextObject
    private val listener = _listener
    private val eventBaseName = _eventBaseName

    init{
        initialize()
    }

    /**
     * Inflation must come first because every synthetic view reference below needs the inflated
     * children. The original's values are copied before setupUI so the controls open showing them.
     */
    private fun initialize(){
        inflate(context, R.layout.text_object_setup_dialog, this)
        originalTextObject?.let{
            currentText = it.text.toString()
            currentColor = it.getCurrentTextColor()
            it.namedTypeface?.let{
                currentTypeface = it
            }
            currentAlignment = it.requestedAlignment
        }
        // This runs before the TextWatcher is attached, so setText here does not fire it.
        // selectFont and selectColor each log a tracking event, so opening the dialog logs
        // FontChanged and TextColorChanged once.
        setupUI()

        align_left.onClick { setAlignLeft() }
        align_center.onClick { setAlignCenter() }
        align_right.onClick { setAlignRight() }
        done.onClick { acceptConfiguration() }
        close.onClick { listener?.onCancel() }

        // Picks from the palette set the field and the preview directly and do not go through
        // selectColor, so they log no TextColorChanged event.
        color_picker.listener = object: ColorPickerDiscreteView.Listener{
            override fun onColorPicked(color: Int) {
                text_input.setTextColor(color)
                currentColor = color
            }
        }

        // Each edit is copied into currentText, so acceptConfiguration reads the latest text
        // without querying the view.
        text_input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                currentText = p0.toString()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })

        // One inflated row per available font; tapping a row selects that font
        font_list.removeAllViews()
        if (context!=null){
            loadFonts(context).forEach { namedTypeface ->
                text_input.textSize = BuildConfig.PAGE_EDITOR_TEXT_SIZE
                val fontView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)?.
                        inflate(R.layout.font, null)
                fontView?.findViewById<TextView>(R.id.font_name)?.typeface = namedTypeface.typeface
                fontView?.findViewById<TextView>(R.id.font_name)?.text = namedTypeface.displayName
                font_list.addView(fontView)
                // Tapping a row goes through selectFont, which logs a FontChanged event and
                // restyles the preview.
                fontView?.onClick { selectFont(namedTypeface) }
            }
        }

        text_input.requestFocus()
        // Opening the keyboard is posted so it runs after this pass, once the focus request has
        // been made.
        text_input.post{
            text_input.openKeyboard()
        }
    }

    private fun setupUI(){
        // An alignment other than START, CENTER or END matches no branch, leaving the indicators
        // as inflated and currentAlignment unchanged.
        when(currentAlignment){
            Gravity.START -> setAlignLeft()
            Gravity.CENTER -> setAlignCenter()
            Gravity.END -> setAlignRight()
        }
        selectFont(currentTypeface)
        selectColor(currentColor)
        setText(currentText)
    }

    private fun setText(text: String?){
        text_input.setText(text)
    }

    /**
     * The original object is passed back unchanged, or null when the dialog began with no object.
     */
    private fun acceptConfiguration(){
        listener?.onOptionsConfirmed(
            text = currentText,
            color = currentColor,
            font = currentTypeface,
            alignment = currentAlignment,
            original = originalTextObject
        )
    }

    /**
     * A null font still logs the event but leaves the state and preview as they were.
     */
    internal fun selectFont(font: NamedTypeface?){
        trackEvent(eventBaseName + "FontChanged")
        font?.let{
            currentTypeface = it
            text_input.typeface = it.typeface
        }
    }

    private fun selectColor(@ColorInt color: Int?){
        trackEvent(eventBaseName + "TextColorChanged")
        color?.let{
            currentColor = color
            text_input.setTextColor(color)
            color_picker.selectColor(color)
        }
    }

    private fun setAlignLeft(){
        currentAlignment = Gravity.START
        align_left_selected.visibility = VISIBLE
        align_center_selected.visibility = GONE
        align_right_selected.visibility = GONE

        text_input.gravity = Gravity.START
    }

    private fun setAlignCenter(){
        // The stored value is CENTER, which the listener receives, while the preview uses
        // CENTER_HORIZONTAL and only centers the text horizontally.
        currentAlignment = Gravity.CENTER
        align_left_selected.visibility = GONE
        align_center_selected.visibility = VISIBLE
        align_right_selected.visibility = GONE

        text_input.gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun setAlignRight(){
        currentAlignment = Gravity.END
        align_left_selected.visibility = GONE
        align_center_selected.visibility = GONE
        align_right_selected.visibility = VISIBLE

        text_input.gravity = Gravity.END
    }

    interface Listener{
        fun onOptionsConfirmed(
            text: String?,
            color: Int,
            font: NamedTypeface?,
            alignment: Int,
            original: PageEditorObjectText?
        )
        /**
         * Carries no values, so edits made in the dialog are not reported on close.
         */
        fun onCancel()
    }
}
