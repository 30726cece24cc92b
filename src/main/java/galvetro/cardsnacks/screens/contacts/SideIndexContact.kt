package galvetro.cardsnacks.screens.contacts

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import galvetro.cardsnacks.R
import galvetro.cardsnacks.views.SideIndexView

/**
 * An element of the side A-Z index: shows label (upper-cased) and stands for the list row at
 * position, the row of the letter header it names.
 */
class SideIndexContact(private val context: Context, private val position: Int, private val label: String) :
    SideIndexView.IndexElement {

    override fun buildView(): View {
        return View.inflate(context, R.layout.side_index_element, null).apply {
            findViewById<TextView>(R.id.letter).text = label.uppercase()
        }
    }

    override fun getPosition(): Int = position
}

/**
 * The form a fragment calls, SideIndexContact(position, label): the element's views are built in the
 * fragment's context.
 */
fun Fragment.SideIndexContact(position: Int, label: String) = SideIndexContact(requireContext(), position, label)
