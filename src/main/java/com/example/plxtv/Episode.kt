/*
 * Gson model of an episode: id, title and optional container extension.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: String,
    val title: String,
    @SerializedName("container_extension") val extension: String?
)
