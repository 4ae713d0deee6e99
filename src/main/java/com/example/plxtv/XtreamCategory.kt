/*
 * Holds one category parsed by Gson, with category_id read into id and category_name into name.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class XtreamCategory(
    @SerializedName("category_id") val id: String,
    @SerializedName("category_name") val name: String
)
