/*
 * Hosts a WebSearchView and reacts to its callbacks. If the fragment arguments carry a search
 * term, it is handed to the view first. Back goes up one navigation step. Picking a GIF saves a
 * draft card with that GIF as its cover on a background thread, then opens the card editor for it.
 */
package galvetro.cardsnacks.screens.websearch

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import galvetro.cardsnacks.R
import galvetro.cardsnacks.fragments.BaseFragment
import galvetro.cardsnacks.bgThread
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.room.getSettingsDao
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.utils.navigateUp

class WebSearchFragment : BaseFragment() {

	companion object {
		const val ARGS_SEARCH_TERM = "search_term"
	}

	/**
	 * Read once, on first access. It is null when there are no arguments or the key is absent, and
	 * then the view is given no initial search.
	 */
	private val initialSearchTerm by lazy {
		arguments?.getString(ARGS_SEARCH_TERM)
	}

	override fun getLayoutId() = R.layout.web_search_fragment

	override fun getStatusBarType() = 1

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		initialSearchTerm?.let { this.view!!.findViewById<WebSearchView>(R.id.web_search_view)?.initialSearch = it }
		this.view!!.findViewById<WebSearchView>(R.id.web_search_view)?.listener = object : WebSearchView.Listener {
			override fun onBack() {
				navigateUp()
			}

			override fun onGifSelected(url: String, id: Int) {
				bgThread?.post {
					// Reuses the DAO's draft card id, or -1 when getMainDao() returns null.
					val draft = Card(
						getMainDao()?.draftCardId ?: -1,
						cover_visual_type = Card.VISUAL_TYPE_GIF,
						cover_visual_url = url)
					getMainDao()?.insertCard(draft)
					getSettingsDao()?.markCardEditorOpened()
					// The editor receives the draft's id under the "cardid" key, after the insert
					// on this same thread.
					navigate(R.id.action_webSearch_to_cardEditor, bundleOf("cardid" to draft.id))
				}
			}
		}
	}
}
