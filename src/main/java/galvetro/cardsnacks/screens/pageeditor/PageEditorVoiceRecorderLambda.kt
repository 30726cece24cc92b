/*
 * Makes a voice recorder view wired back to the editor, or null when the editor has no context.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.screens.voicerecorder.VoiceRecorderView

internal class PageEditorVoiceRecorderLambda(val editor: PageEditor): Function0<VoiceRecorderView?> {
	override fun invoke(): VoiceRecorderView? {
		return if(editor.context != null) VoiceRecorderView(editor.context!!, PageEditorVoiceRecorderListener(this))
		else null
	}
}
