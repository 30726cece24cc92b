/*
 * Kinds of page object; the adapter matches their names against the serialized type.
 */
package galvetro.cardsnacks.screens.pageeditor

enum class PageObjectModelType {
    GIF, IMAGE, TEXT, VIDEO
}
