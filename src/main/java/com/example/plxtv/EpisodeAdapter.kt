/*
 * Shows Episode titles in a RecyclerView, using the item_category row layout and its
 * tvCategoryName text view. Each bind sets the row text and a click listener that passes that
 * row's episode to onClick. It also sets a focus listener that turns the row black on white while
 * focused and white on transparent otherwise, for D-pad use. updateEpisodes swaps in a whole new
 * list and redraws every row.
 */
package com.example.plxtv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class EpisodeAdapter(
    private var episodes: List<Episode>,
    private val onClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return EpisodeViewHolder(view)
    }

    /**
     * Listeners are set again on every bind, so a recycled row reports the episode it now shows,
     * not the one it was first bound to.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodes[position]
        holder.tvName.text = episode.title

        holder.itemView.setOnClickListener { onClick(episode) }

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

    fun updateEpisodes(newEpisodes: List<Episode>) {
        episodes = newEpisodes
        notifyDataSetChanged()
    }

    override fun getItemCount() = episodes.size

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryName)
    }
}
