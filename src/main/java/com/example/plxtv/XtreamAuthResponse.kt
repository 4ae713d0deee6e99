/*
 * Holds a parsed login reply; Gson fills userInfo from the JSON key user_info, and the field is
 * nullable.
 */
package com.example.plxtv

import com.google.gson.annotations.SerializedName

data class XtreamAuthResponse(
    @SerializedName("user_info") val userInfo: XtreamUserInfo?
)
