/*
 * Text payload whose font, color and gravity fall back to "default", black and centered.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.graphics.Color
import android.view.Gravity

data class PageObjectModelDataText(
    var text: String? = null,
    var font: String = "default",
    var color: Int = Color.BLACK,
    var gravity: Int = Gravity.CENTER
) : PageObjectModelData{

}
