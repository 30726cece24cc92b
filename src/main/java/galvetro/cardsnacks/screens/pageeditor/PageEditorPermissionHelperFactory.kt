/*
 * Builds a PermissionHelper bound to the editor whose listener starts the action matching the
 * request code once permission is granted.
 */
package galvetro.cardsnacks.screens.pageeditor

import com.justadeveloper96.permissionhelper.PermissionHelper

internal class PageEditorPermissionHelperFactory(private val editor: PageEditor) : () -> PermissionHelper {

    override fun invoke(): PermissionHelper = PermissionHelper(editor)
        .setListener(object : PermissionHelper.PermissionsListener {
            override fun onPermissionGranted(requestCode: Int) {
                // Each code must equal the one used when the permission was requested; codes not
                // listed here are ignored.
                when (requestCode) {
                    4774 -> {
                        editor.takePhoto()
                    }
                    5885 -> {
                        editor.showFilePicker()
                    }
                    8558 -> {
                        editor.showVoiceRecording()
                    }
                }
            }

            override fun onPermissionRejectedManyTimes(
                rejectedPerms: MutableList<String>,
                requestCode: Int
            ) {
            }
        })
}
