/*
 * Loads a card by id into the editor and then builds its page on the UI thread. run reads the card
 * through the main DAO and stores it on the editor; only when one is found does it post three
 * steps to the loading overlay: show it, build the page, then hide it and set up voice playback
 * and the empty/audio state. All three go to the same view's queue, so they run in the order
 * posted.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout

import galvetro.cardsnacks.R
import galvetro.cardsnacks.room.getMainDao
import galvetro.cardsnacks.utils.navigateUp
import galvetro.cardsnacks.utils.trackException

internal class PageEditorCardLoader(private val cardId: Int, private val editor: PageEditor) :
    Runnable {

    override fun run() {
        // The field is assigned even when the lookup yields null, so a missing card or DAO clears
        // editor.card and nothing is posted.
        editor.card = editor.getMainDao()?.getCardSync(cardId)
        val card = editor.card
        if (card != null) {
            editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading)?.post {
                editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading)?.visibility =
                    View.VISIBLE
            }
            editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading)?.post {
                try {
                    editor.buildPage(card)
                } catch (e: Exception) {
                    Toast.makeText(
                        editor.requireActivity(),
                        R.string.page_editor_build_page_unknown_error,
                        Toast.LENGTH_SHORT
                    ).show()
                    editor.trackException(
                        "page_editor_build_page_exception",
                        e
                    )
                    editor.navigateUp()
                }
            }
            editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading)?.post {
                editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading)?.visibility =
                    View.GONE
                editor.initVoicePlayer()
                editor.updatePageEmptyAndAudioUI()
            }
        }
    }
}
