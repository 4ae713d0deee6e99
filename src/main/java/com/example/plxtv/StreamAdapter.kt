/*
 * Shows live streams in a RecyclerView, one row per stream, each with its name, its icon loaded
 * through Glide, and the title of the stream's current EPG entry fetched for that row. Binding a
 * row resets its text, loads the icon and then starts loadEpg, which cancels that row's previous
 * request and launches a coroutine that fills tvEpg later. updateStreams replaces the whole list,
 * so every visible row binds again and requests its EPG again. Clicking a row hands its stream to
 * onClick, and focus changes restyle the row in place.
 */
package com.example.plxtv

import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StreamAdapter(
    private var streams: List<LiveStream>,
    private val secureStorage: SecureStorage,
    private val onClick: (LiveStream) -> Unit
) : RecyclerView.Adapter<StreamAdapter.StreamViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stream, parent, false)
        return StreamViewHolder(view)
    }

    override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
        val stream = streams[position]
        holder.bind(stream)
    }

    override fun getItemCount(): Int = streams.size

    /**
     * Swaps the whole backing list and signals a full data change, so RecyclerView rebinds every
     * visible row and each one fires a new EPG request.
     */
    fun updateStreams(newStreams: List<LiveStream>) {
        streams = newStreams
        notifyDataSetChanged()
    }

    inner class StreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivStreamIcon)
        private val tvName: TextView = itemView.findViewById(R.id.tvStreamName)
        val tvEpg: TextView = itemView.findViewById(R.id.tvStreamEpg)
        /**
         * Holds this holder's in-flight EPG request, so a recycled holder can cancel it before it
         * writes a stale title.
         */
        private var epgJob: Job? = null

        fun bind(stream: LiveStream) {
            tvName.text = stream.name
            // Cleared first so a recycled row never shows the previous channel's title; it stays
            // empty if there are no credentials or the request fails.
            tvEpg.text = ""
            Glide.with(itemView.context).load(stream.icon).placeholder(android.R.drawable.ic_menu_slideshow).into(ivIcon)
            loadEpg(stream.streamId)
            itemView.setOnClickListener { onClick(stream) }
            // Set again on every bind. A focused row grows to 1.1x with a white background and
            // dark text, and losing focus restores the original scale, transparent background and
            // light text.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    view.scaleX = 1.1f; view.scaleY = 1.1f
                    view.setBackgroundResource(android.R.color.white)
                    tvName.setTextColor(Color.BLACK); tvEpg.setTextColor(Color.DKGRAY)
                } else {
                    view.scaleX = 1.0f; view.scaleY = 1.0f
                    view.setBackgroundResource(android.R.color.transparent)
                    tvName.setTextColor(Color.WHITE); tvEpg.setTextColor(Color.LTGRAY)
                }
            }
        }

        private fun loadEpg(streamId: Int) {
            epgJob?.cancel() // a resposta do canal anterior desta linha já não conta
            // Without stored credentials no request is made, and the earlier cancel still stops
            // any pending write to this row.
            val creds = secureStorage.getIptvCredentials() ?: return
            epgJob = CoroutineScope(Dispatchers.Main).launch {
                // Any failure, whether a network error, a missing body or an empty listing, is
                // swallowed, leaving the EPG text empty.
                try {
                    val response = RetrofitClient.getXtreamService(AppConfig.BASE_URL).getShortEpg(creds.first, creds.second, streamId)
                    if (response.isSuccessful) {
                        val list = response.body()?.listings
                        // Only the first listing is shown, taken as the current programme.
                        if (!list.isNullOrEmpty()) {
                            var title = list[0].title
                            // O título do EPG vem em Base64; se não descodificar, fica o texto original
                            try { title = String(Base64.decode(title, Base64.DEFAULT), Charsets.UTF_8) } catch(e:Exception){}
                            tvEpg.text = title
                        }
                    }
                } catch (e: Exception) {}
            }
        }
    }
}
