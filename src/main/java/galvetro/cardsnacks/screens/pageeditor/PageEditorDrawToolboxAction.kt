/*
 * A suspending action, called with a coroutine scope and an optional view, that ignores both and
 * opens the editor's drawing toolbox.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.view.View

import kotlinx.coroutines.CoroutineScope

internal class PageEditorDrawToolboxAction(private val editor: PageEditor) :
    suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        editor.showDrawToolboxDialog()
    }
}
