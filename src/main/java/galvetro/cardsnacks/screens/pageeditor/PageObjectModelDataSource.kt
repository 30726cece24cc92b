/*
 * Payload holding just a source string; the adapter uses it for GIF and IMAGE.
 */
package galvetro.cardsnacks.screens.pageeditor

data class PageObjectModelDataSource(
    var source: String? = null
) : PageObjectModelData {

}
