/*
 * Builds a storage access helper for the editor, with a listener that reaches the editor back
 * through this factory.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.utils.StorageAccessFrameworkHelper

internal class PageEditorStorageHelperLambda(val editor: PageEditor): Function0<StorageAccessFrameworkHelper> {
	override fun invoke(): StorageAccessFrameworkHelper {
		return StorageAccessFrameworkHelper(editor, PageEditorStorageHelperListener(this))
	}
}
