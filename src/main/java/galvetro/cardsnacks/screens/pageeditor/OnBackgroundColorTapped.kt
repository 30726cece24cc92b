/*
 * Handles the background color tap by opening the picker dialog.
 */
package galvetro.cardsnacks.screens.pageeditor

internal suspend fun PageEditor.onBackgroundColorTapped() {
    showBackgroundColorPickerDialog()
}
