package com.example.plxtv

object AppConfig {
    const val BASE_URL = "http://iptv.example:8080"
}
