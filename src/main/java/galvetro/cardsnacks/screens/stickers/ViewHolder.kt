/*
 * Bare RecyclerView holder that only wraps the given item view.
 */
package galvetro.cardsnacks.screens.stickers

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
