/*
 * Hands out one XtreamService per base URL, built on first request and cached; @Synchronized keeps
 * two callers from building one each.
 */
package com.example.plxtv

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private val services = mutableMapOf<String, XtreamService>()

    @Synchronized
    fun getXtreamService(baseUrl: String): XtreamService = services.getOrPut(baseUrl) {
        // The slash is added because Retrofit requires its base URL to end in one.
        Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamService::class.java)
    }
}
