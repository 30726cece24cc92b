/*
 * Inflates page_editor_function_button into itself from every constructor, so its content always
 * comes from that layout, whether it is built in code or from XML.
 */
package galvetro.cardsnacks.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import galvetro.cardsnacks.R

class PageEditorFunctionButton : ConstraintLayout {

    constructor(context: Context) : super(context) { setup() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setup() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setup() }

   private fun setup() {
       ConstraintLayout.inflate(context, R.layout.page_editor_function_button, this)
   }
}
