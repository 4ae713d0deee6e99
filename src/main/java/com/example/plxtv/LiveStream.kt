/*
 * Gson model of a live channel: stream_id, name, optional stream_icon and tv_archive.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class LiveStream(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("stream_icon") val icon: String?,
    @SerializedName("tv_archive") val tvArchive: Int
)
