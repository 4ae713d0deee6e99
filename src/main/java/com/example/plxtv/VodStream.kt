/*
 * Gson maps each VOD entry's JSON keys onto these fields, and icon and extension are nullable to
 * allow entries without them.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class VodStream(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("stream_icon") val icon: String?,
    @SerializedName("container_extension") val extension: String?,
    @SerializedName("category_id") val categoryId: String
)
