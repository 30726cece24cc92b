/*
 * Video payload: a source plus from and to bounds, with from starting at zero.
 */
package galvetro.cardsnacks.screens.pageeditor

data class PageObjectModelDataVideo(
        var source: String? = null,
        var from: Long = 0,
        var to: Long = Long.MIN_VALUE
) : PageObjectModelData {

}
