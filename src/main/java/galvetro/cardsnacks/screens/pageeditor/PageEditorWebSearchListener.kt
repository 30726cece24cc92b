/*
 * On back or on a picked GIF, hides the web search dialog and resets the view; a picked GIF's URL
 * is added to the editor and tracked with its id.
 */
package galvetro.cardsnacks.screens.pageeditor

import androidx.core.os.bundleOf

import galvetro.cardsnacks.R
import galvetro.cardsnacks.screens.websearch.WebSearchView
import galvetro.cardsnacks.utils.trackEvent
import galvetro.cardsnacks.views.BottomDialog

internal class PageEditorWebSearchListener(private val wsv: WebSearchView, private val owner: PageEditorWebSearchLambda) : WebSearchView.Listener {
	override fun onBack() {
		owner.editor.view!!.findViewById<BottomDialog>(R.id.web_search).hide()
		wsv.reset()
	}

	override fun onGifSelected(url: String, giphyId: Int) {
		owner.editor.view!!.findViewById<BottomDialog>(R.id.web_search).hide()
		wsv.reset()
		owner.editor.addGif(url)
		owner.editor.trackEvent("CE_Cover_GiphyAdded", bundleOf("GiphyID" to giphyId))
	}
}
