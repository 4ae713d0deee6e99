package com.example.plxtv

object AppConfig {
    // O servidor Xtream; a propriedade de sistema "plxtv.server" aponta-o para outro (p. ex. o servidor de teste)
    val BASE_URL: String get() = System.getProperty("plxtv.server", "https://iptv.example:8080")
}
