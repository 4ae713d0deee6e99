/*
 * Season name and number; Gson matches season_number by its property name.
 */
package com.example.plxtv

data class Season(
    val name: String,
    val season_number: Int
)
