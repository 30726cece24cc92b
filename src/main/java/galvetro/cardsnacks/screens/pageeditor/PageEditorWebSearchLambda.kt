/*
 * Makes a web search view wired back to the editor, or null when the editor has no context.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.screens.websearch.WebSearchView

internal class PageEditorWebSearchLambda(val editor: PageEditor): Function0<WebSearchView?> {
	override fun invoke(): WebSearchView? {
		// The listener gets the view itself so it can reset it after closing.
		return if(editor.context != null) WebSearchView(editor.context!!).also { it.listener = PageEditorWebSearchListener(it, this) }
			else null
	}
}
