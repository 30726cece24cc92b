/*
 * Handles storage helper callbacks: the loading overlay is shown when a copy starts and hidden
 * when it ends. The copied file is then moved into the editor's cardDir and added as an image,
 * video or GIF according to its type. Errors hide the overlay and show a toast.
 */
package galvetro.cardsnacks.screens.pageeditor

import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import java.io.File

import galvetro.cardsnacks.R
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelper
import galvetro.cardsnacks.utils.StorageAccessFrameworkHelperConstants

internal class PageEditorStorageHelperListener(private val owner: PageEditorStorageHelperLambda) : StorageAccessFrameworkHelper.Listener {
	override fun onFileCopyStarted(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType) {
		// Requires the editor's view to exist, or this throws.
		owner.editor.view!!.findViewById<ConstraintLayout>(R.id.page_editor_loading).apply { visibility = View.VISIBLE }
	}

	override fun onFileCopied(copiedFile: File, type: StorageAccessFrameworkHelperConstants.FileType) {
		owner.editor.view!!.findViewById<ConstraintLayout>(R.id.page_editor_loading).apply { visibility = View.GONE }

		// Keeps the copied name; a file of that name in cardDir is overwritten by the fallback
		// copy.
		val file = File(owner.editor.cardDir, copiedFile.name)
		// When rename fails, as it can across storage volumes, the file is copied and deleted; if
		// copying throws, nothing is added to the editor.
		if (!copiedFile.renameTo(file)) {
			try {
				copiedFile.copyTo(file, overwrite = true)
				copiedFile.delete()
			} catch (e: Exception) {
				return
			}
		}

		// Other file types are ignored.
		when(type) {
			StorageAccessFrameworkHelperConstants.FileType.IMAGE -> {
				owner.editor.addImage(file.absolutePath)
			}
			StorageAccessFrameworkHelperConstants.FileType.VIDEO -> {
				owner.editor.addVideo(file.absolutePath)
			}
			StorageAccessFrameworkHelperConstants.FileType.GIF -> {
				owner.editor.addGif(file.absolutePath)
			}
			else -> {}
		}
	}

	override fun onException(e: Exception) {
		// Called on the background thread, so the overlay is hidden and the copy error reported on
		// the main thread.
		val loading = owner.editor.view?.findViewById<ConstraintLayout>(R.id.page_editor_loading) ?: return
		loading.post {
			loading.visibility = View.GONE
			Toast.makeText(loading.context, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
		}
	}
}
