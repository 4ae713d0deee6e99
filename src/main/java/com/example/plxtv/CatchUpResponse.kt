/*
 * Gson model of the catch-up reply; listings null if absent.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class CatchUpResponse(
    @SerializedName("epg_listings") val listings: List<CatchUpItem>?
)
