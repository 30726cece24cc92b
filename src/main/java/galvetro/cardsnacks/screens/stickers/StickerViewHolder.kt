/*
 * Holds one StickerView; StickersInCategoryAdapter binds it through itemView.
 */
package galvetro.cardsnacks.screens.stickers

import androidx.recyclerview.widget.RecyclerView

class StickerViewHolder(v: StickerView):RecyclerView.ViewHolder(v) {
}
