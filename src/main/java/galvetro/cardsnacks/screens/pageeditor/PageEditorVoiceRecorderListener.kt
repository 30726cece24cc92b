/*
 * Handles recorder outcomes: back hides the recorder dialog; a finished recording becomes the
 * card's voice message, marks the editor changed and refreshes its player and UI; an
 * authentication request opens sign-up and returns to the editor.
 */
package galvetro.cardsnacks.screens.pageeditor

import androidx.core.os.bundleOf

import java.io.File

import galvetro.cardsnacks.R
import galvetro.cardsnacks.screens.voicerecorder.VoiceRecorderView
import galvetro.cardsnacks.utils.navigate
import galvetro.cardsnacks.views.BottomDialog

internal class PageEditorVoiceRecorderListener(private val owner: PageEditorVoiceRecorderLambda) : VoiceRecorderView.Listener {
	override fun onBack() {
		owner.editor.view!!.findViewById<BottomDialog>(R.id.voice_recorder).hide()
	}

	override fun onVoiceRecorded(voiceRecording: File) {
		owner.editor.view!!.findViewById<BottomDialog>(R.id.voice_recorder).hide()
		// With no card the path is dropped, but the change flag and refresh still run.
		owner.editor.card?.message_voice_url = voiceRecording.absolutePath
		owner.editor.changesMade = true
		owner.editor.initVoicePlayer()
		owner.editor.updatePageEmptyAndAudioUI()
	}

	override fun onAuthenticationRequired() {
		// Both pop_back_to and cancel_to lead back to the editor.
		owner.editor.navigate(R.id.action_pageEditor_to_signUp, bundleOf("loadedFrom" to "VoiceRecorder", "message" to owner.editor.context?.getString(R.string.signup_message_subscription)
			, "pop_back_to" to R.id.pageEditor, "cancel_to" to R.id.pageEditor))
	}
}
