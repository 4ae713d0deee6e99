/*
 * Holds account details that Gson fills from JSON, mapping snake_case keys such as exp_date onto
 * these properties.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class XtreamUserInfo(
    val username: String,
    val status: String,
    val auth: Int,
    @SerializedName("exp_date")
    val expDate: String?,
    @SerializedName("max_connections")
    val maxConnections: String?,
    @SerializedName("active_cons")
    val activeConnections: String?
)
