/*
 * ViewHolder wrapping a ClearButtonView for the category list's clear row.
 */
package galvetro.cardsnacks.adapters

import androidx.recyclerview.widget.RecyclerView

class ClearButtonViewHolder(v: ClearButtonView) : RecyclerView.ViewHolder(v)
