/*
 * Shows a three-option chooser when add media is tapped: pick from the device, take a photo or
 * record a video. The first two ask the permission helper for write storage plus either read
 * storage or camera, each with its own request code. The third opens the camera directly without
 * asking for permissions.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.content.DialogInterface

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.showDialog

internal suspend fun PageEditor.onAddMediaTapped() {
    // With no context, nothing is shown.
    context?.showDialog(
        options = arrayOf(
            getString(R.string.select_from_device),
            getString(R.string.take_photo),
            getString(R.string.record_video)
        ),
        optionsCallback = object : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                // which is the tapped option's index in the options array, so the branches must
                // stay in the same order as the strings.
                when (which) {
                    0 -> {
                        try {
                            permissionHelper.requestPermission(
                                arrayOf(
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                                ),
                                5885
                            )
                        } catch (_: Exception) {
                        }
                    }
                    1 -> {
                        try {
                            permissionHelper.requestPermission(
                                arrayOf(
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.CAMERA
                                ),
                                4774
                            )
                        } catch (_: Exception) {
                        }
                    }
                    2 -> {
                        showCamera()
                    }
                }
            }
        }
    )
}
