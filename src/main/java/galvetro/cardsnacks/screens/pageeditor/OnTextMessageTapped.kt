/*
 * Logs the text message tap, then opens the text setup dialog, passing null.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.utils.trackEvent

internal suspend fun PageEditor.onTextMessageTapped() {
    trackEvent(eventBaseName + "TextMessageTapped")
    showTextSetupDialog(null)
}
