/*
 * Editor objects report a duration and signal readiness through a listener.
 */
package galvetro.cardsnacks.screens.pageeditor

interface PageEditorObject {
	val duration: Long
	var listener: Listener?

	interface Listener {
		fun onObjectReady(pageObject: PageEditorObject)
	}
}
