/*
 * Holds one page object's position, scale, rotation, optional size and typed payload. Klaxon uses
 * the type field to pick the class for data.
 */
package galvetro.cardsnacks.screens.pageeditor

import com.beust.klaxon.TypeFor

data class PageObjectModel (
    @TypeFor(field = "data", adapter = PageObjectModelTypeAdapter::class)
    var type: PageObjectModelType,
    var translationX: Float = 0f,
    var translationY: Float = 0f,
    var scale: Float = 1f,
    var rotation: Float = 0f,

    var width: Int? = null,
    var height: Int? = null,

    var data: PageObjectModelData? = null
)
