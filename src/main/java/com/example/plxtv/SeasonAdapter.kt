/*
 * Shows a list of seasons as text rows in a RecyclerView, inflating one item_season view per
 * holder and binding each position's season name into it. The caller supplies the starting list
 * and a click callback, and updateSeasons swaps the list and redraws every row. Focus swaps each
 * row between white background with black text and transparent background with white text.
 */
package com.example.plxtv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class SeasonAdapter(
    private var seasons: List<Season>,
    private val onClick: (Season) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season, parent, false)
        return SeasonViewHolder(view)
    }

    /**
     * Listeners are set again on every bind, so a recycled holder's click reports the season now
     * at this position, not the one it showed before.
     */
    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = seasons[position]
        holder.tvName.text = season.name

        holder.itemView.setOnClickListener { onClick(season) }

        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.setBackgroundResource(android.R.color.white)
                holder.tvName.setTextColor(android.graphics.Color.BLACK)
            } else {
                v.setBackgroundResource(android.R.color.transparent)
                holder.tvName.setTextColor(android.graphics.Color.WHITE)
            }
        }
    }

    override fun getItemCount() = seasons.size

    fun updateSeasons(newSeasons: List<Season>) {
        seasons = newSeasons
        notifyDataSetChanged()
    }

    class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvSeasonName)
    }
}
