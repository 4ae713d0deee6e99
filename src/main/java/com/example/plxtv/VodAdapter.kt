/*
 * Shows VOD items in a RecyclerView, each row with a title and a poster loaded through Glide.
 * updateVods replaces the list and redraws every row. bind sets the title, poster, click handler
 * and focus styling each time a holder is reused, and a click passes the bound item to onClick.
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

class VodAdapter(
    private var vods: List<VodStream>,
    private val onClick: (VodStream) -> Unit
) : RecyclerView.Adapter<VodAdapter.VodViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vod, parent, false)
        return VodViewHolder(view)
    }

    override fun onBindViewHolder(holder: VodViewHolder, position: Int) {
        holder.bind(vods[position])
    }

    override fun getItemCount(): Int = vods.size

    fun updateVods(newVods: List<VodStream>) {
        vods = newVods
        notifyDataSetChanged()
    }

    inner class VodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivVodPoster)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvVodTitle)

        /**
         * Everything is reset here because holders are recycled. Calling Glide's into on ivPoster
         * replaces any earlier load for that view, so a late poster from another item does not
         * appear.
         */
        fun bind(vod: VodStream) {
            tvTitle.text = vod.name

            // Configuração do Glide
            Glide.with(itemView.context)
                .load(vod.icon)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // Guarda a imagem original e a transformada no disco
                .placeholder(android.R.drawable.ic_menu_gallery) // Imagem enquanto carrega
                .error(android.R.drawable.ic_menu_gallery) // Imagem se o carregamento falhar
                .into(ivPoster)

            itemView.setOnClickListener { onClick(vod) }

            // Focus only scales the row to 1.1x and changes its background, leaving the title
            // colour as it is.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    view.scaleX = 1.1f
                    view.scaleY = 1.1f
                    view.setBackgroundResource(android.R.color.white)
                } else {
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                    view.setBackgroundResource(android.R.color.transparent)
                }
            }
        }
    }
}
