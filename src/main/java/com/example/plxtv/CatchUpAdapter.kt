/*
 * Binds catch-up programmes into rows that reuse the item_category layout. Each row is labelled
 * with the start time and the title decoded from Base64, and a click hands the item to onClick.
 * updatePrograms swaps the whole list and redraws every row. The focus listener inverts the
 * colours so that rows reached with a TV remote stand out.
 */
package com.example.plxtv

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CatchUpAdapter(
    private var programs: List<CatchUpItem>,
    private val onClick: (CatchUpItem) -> Unit
) : RecyclerView.Adapter<CatchUpAdapter.CatchUpViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatchUpViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CatchUpViewHolder(view)
    }

    override fun onBindViewHolder(holder: CatchUpViewHolder, position: Int) {
        val program = programs[position]

        // Formatação da data e hora
        val sdf = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
        // startTimestamp is in seconds, so it is multiplied by 1000 for Date, which takes
        // milliseconds. The result is formatted in the device's default time zone.
        val timeStr = sdf.format(Date(program.startTimestamp * 1000))

        // DECODIFICAÇÃO DO TÍTULO (Base64)
        val decodedTitle = try {
            // Text that is not valid Base64 makes decode throw, and the catch below handles it.
            val decodedBytes = Base64.decode(program.title, Base64.DEFAULT)
            String(decodedBytes, charset("UTF-8"))
        } catch (e: Exception) {
            // Se falhar o decode, mostra o título original para não dar crash
            program.title
        }

        // The label reads as "[day/month hour:minute] title".
        holder.tvName.text = "[$timeStr] $decodedTitle"

        // Clique normal (OK do controle)
        holder.itemView.setOnClickListener { onClick(program) }

        // Estilo TV: Foco Branco e Texto Preto
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // The listener is set again on every bind, so a recycled row always updates its
                // colours for the item it now shows.
                v.setBackgroundResource(android.R.color.white)
                holder.tvName.setTextColor(android.graphics.Color.BLACK)
            } else {
                v.setBackgroundResource(android.R.color.transparent)
                holder.tvName.setTextColor(android.graphics.Color.WHITE)
            }
        }
    }

    fun updatePrograms(newPrograms: List<CatchUpItem>) {
        programs = newPrograms
        // Every visible row is rebound, with no per-item diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount() = programs.size

    class CatchUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryName)
    }
}
