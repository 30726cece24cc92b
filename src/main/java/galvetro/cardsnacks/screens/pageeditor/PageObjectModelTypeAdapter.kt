/*
 * Tells Klaxon which payload class to build for a page object's data, based on that object's type
 * value.
 */
package galvetro.cardsnacks.screens.pageeditor

import com.beust.klaxon.TypeAdapter
import kotlin.reflect.KClass

class PageObjectModelTypeAdapter : TypeAdapter<PageObjectModelData> {

    /**
     * The JSON type arrives as a string and is compared with enum names, so "IMAGE" yields
     * PageObjectModelDataSource. Any other value returns the bare interface class.
     */
    override fun classFor(type: Any): KClass<out PageObjectModelData> = when (type) {
        PageObjectModelType.GIF.name -> PageObjectModelDataSource::class
        PageObjectModelType.IMAGE.name -> PageObjectModelDataSource::class
        PageObjectModelType.VIDEO.name -> PageObjectModelDataVideo::class
        PageObjectModelType.TEXT.name -> PageObjectModelDataText::class
        else -> PageObjectModelData::class
    }

}
