/*
 * One programme guide entry with start and end kept as text.
 */
package com.example.plxtv

data class EpgListing(
    val title: String,
    val start: String,
    val end: String,
    val description: String?
)
