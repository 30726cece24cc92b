/*
 * Logs the record voice tap, then requests audio recording permission, ignoring any exception from
 * the request.
 */
package galvetro.cardsnacks.screens.pageeditor

import galvetro.cardsnacks.utils.trackEvent

internal suspend fun PageEditor.onRecordVoiceTapped() {
    trackEvent(eventBaseName + "RecordVoiceTapped")
    try {
        permissionHelper.requestPermission(
            arrayOf(android.Manifest.permission.RECORD_AUDIO),
            8558
        )
    } catch (_: Exception) {
    }
}
