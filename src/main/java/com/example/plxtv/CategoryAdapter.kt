/*
 * Shows category names as rows, passes clicks to the callback, and restyles a row while it has
 * focus for remote navigation. updateCategories swaps in a new list. requestInitialFocus stores a
 * position that onBindViewHolder gives focus to once, on the next bind of that row.
 */
package com.example.plxtv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CategoryAdapter(
    private var categories: List<XtreamCategory>,
    private val onClick: (XtreamCategory) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * -1 means no focus request is waiting; any other value is a row index waiting to be bound.
     */
    private var focusedPosition = -1

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = categories[position]
        holder.tvName.text = item.name

        // Listeners are set again on every bind, so a recycled row always acts for its current
        // item.
        holder.itemView.setOnClickListener { onClick(item) }

        // High Visibility TV Focus
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // A focused row grows by 5% with black text on white; losing focus undoes all four
                // changes.
                v.scaleX = 1.05f
                v.scaleY = 1.05f
                v.setBackgroundResource(android.R.color.white)
                holder.tvName.setTextColor(Color.BLACK)
            } else {
                v.scaleX = 1.0f
                v.scaleY = 1.0f
                v.setBackgroundResource(android.R.color.transparent)
                holder.tvName.setTextColor(Color.WHITE)
            }
        }

        // Proatively request focus if it's the target position
        if (position == focusedPosition) {
            holder.itemView.requestFocus()
            // Cleared at once so later rebinds of the same row don't take focus back from the
            // user.
            focusedPosition = -1
        }
    }

    override fun getItemCount(): Int = categories.size

    fun updateCategories(newCategories: List<XtreamCategory>) {
        categories = newCategories
        notifyDataSetChanged()
    }

    fun requestInitialFocus(position: Int) {
        focusedPosition = position
        // Rebinding every row makes the target row pass through onBindViewHolder, where focus is
        // claimed.
        notifyDataSetChanged()
    }
}
