/*
 * Describes one series listing; Gson maps JSON fields such as series_id and cover here.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class SeriesStream(
    @SerializedName("series_id") val seriesId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("cover") val icon: String?,
    @SerializedName("category_id") val categoryId: String
)
