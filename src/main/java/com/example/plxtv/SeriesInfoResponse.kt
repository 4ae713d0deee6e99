/*
 * Holds a series' seasons and its episodes grouped by season-number keys.
 */
package com.example.plxtv

data class SeriesInfoResponse(
    val seasons: List<Season>?,
    val episodes: Map<String, List<Episode>>?
)
