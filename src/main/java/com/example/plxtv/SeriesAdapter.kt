/*
 * Binds series to poster cards in a RecyclerView, reusing the item_vod layout for the title and
 * image. Each bind sets the title, asks Glide for the series icon scaled to 200 by 200 and
 * center-cropped, and attaches click and focus listeners. updateSeries replaces the list and
 * redraws all cards.
 */
package com.example.plxtv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class SeriesAdapter(
    private var seriesList: List<SeriesStream>,
    private val onClick: (SeriesStream) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vod, parent, false)
        return SeriesViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        val series = seriesList[position]
        holder.tvTitle.text = series.name

        // The gallery icon shows while the poster loads and stays if loading fails;
        // DiskCacheStrategy.ALL keeps both the source and the resized image in the disk cache.
        Glide.with(holder.itemView.context)
            .load(series.icon)
            .override(200, 200)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .error(android.R.drawable.ic_menu_gallery)
            .into(holder.ivPoster)

        // Navegação e Destaque (Foco)
        holder.itemView.setOnClickListener { onClick(series) }
        // Both branches set scale and background, so a recycled card that lost focus returns to
        // normal size instead of staying enlarged at 1.1.
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.scaleX = 1.1f
                v.scaleY = 1.1f
                v.setBackgroundResource(android.R.color.white)
            } else {
                v.scaleX = 1.0f
                v.scaleY = 1.0f
                v.setBackgroundResource(android.R.color.transparent)
            }
        }
    }

    override fun getItemCount() = seriesList.size

    fun updateSeries(newList: List<SeriesStream>) {
        this.seriesList = newList
        notifyDataSetChanged()
    }

    class SeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.ivVodPoster)
        val tvTitle: TextView = itemView.findViewById(R.id.tvVodTitle)
    }
}
