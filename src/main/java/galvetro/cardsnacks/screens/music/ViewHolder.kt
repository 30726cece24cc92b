/*
 * Wraps any item view as a plain RecyclerView holder for the category list.
 */
package galvetro.cardsnacks.screens.music

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(v: View): RecyclerView.ViewHolder(v)
