/*
 * Keeps IPTV login credentials, a parental PIN and per-content playback positions in one private
 * SharedPreferences file, writing each change asynchronously with apply.
 */
package com.example.plxtv

import android.content.Context
import android.content.SharedPreferences

class SecureStorage(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("plxtv_iptv_prefs", Context.MODE_PRIVATE)

    fun saveIptvCredentials(user: String, pass: String) {
        sharedPreferences.edit().putString("iptv_user", user).putString("iptv_pass", pass).apply()
    }

    /**
     * Returns a pair only when both user and password are stored; if either key is missing the
     * result is null.
     */
    fun getIptvCredentials(): Pair<String, String>? {
        val user = sharedPreferences.getString("iptv_user", null)
        val pass = sharedPreferences.getString("iptv_pass", null)
        return if (user != null && pass != null) Pair(user, pass) else null
    }

    /**
     * Falls back to 0000 when no PIN has been saved or after clear.
     */
    fun getPin(): String {
        return sharedPreferences.getString("parental_pin", "0000") ?: "0000"
    }

    fun savePin(newPin: String) {
        sharedPreferences.edit().putString("parental_pin", newPin).apply()
    }

    // FUNÇÕES DE RETOMADA:
    fun saveVideoPosition(contentId: String, position: Long) {
        // Each content id gets its own key, so id 42 is stored under pos_42, and an id never saved
        // reads back as 0.
        sharedPreferences.edit().putLong("pos_$contentId", position).apply()
    }

    fun getVideoPosition(contentId: String): Long {
        return sharedPreferences.getLong("pos_$contentId", 0L)
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }
}
