package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class EpgResponse(
    // Usamos @SerializedName para garantir que o Gson mapeia corretamente
    @SerializedName("epg_listings") val listings: List<EpgListing>?
)
