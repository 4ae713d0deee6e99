/*
 * Holds one catch-up programme, with timestamps that Gson maps from snake_case JSON fields.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class CatchUpItem(
    val id: String,
    val title: String,
    @SerializedName("start_timestamp") val startTimestamp: Long, // Tempo em Unix (segundos)
    @SerializedName("stop_timestamp") val stopTimestamp: Long
)
