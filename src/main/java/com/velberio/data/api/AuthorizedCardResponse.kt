/*
 * Reply of ApiService.authorizeCard, carrying only the redirect URL string.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class AuthorizedCardResponse(
    @SerializedName("redirectUrl")
    var redirectUrl: String
)
