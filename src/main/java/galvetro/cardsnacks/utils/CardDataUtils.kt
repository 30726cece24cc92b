package galvetro.cardsnacks.utils

import android.content.Context

/**
 * Deletes the files the editors keep in filesDir for a card: its page editor folders
 * (pageEditor_<id>_<page>) and its rendered pages (Card<id>_...).
 */
fun deleteCardData(context: Context, cardId: Int) {
    context.filesDir.listFiles()
        ?.filter { it.name.startsWith("pageEditor_${cardId}_") || it.name.startsWith("Card${cardId}_") }
        ?.forEach { it.deleteRecursively() }
}
