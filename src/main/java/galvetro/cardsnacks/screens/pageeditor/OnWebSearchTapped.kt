/*
 * Handles the web search tap by opening web search, without logging an event.
 */
package galvetro.cardsnacks.screens.pageeditor

internal suspend fun PageEditor.onWebSearchTapped() {
    showWebSearch()
}
