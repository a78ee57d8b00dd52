/*
 * Receives the result of an authentication-code call: a success flag, a message, a client id, a
 * token and user info.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName

class AuthenticationCodeResponse {
    /**
     * Boolean? keeps an absent key as null, separate from an explicit false.
     */
    @SerializedName("IsSuccessfully")
    var isSuccessfully: Boolean? = null
    @SerializedName("InformationMessage")
    var informationMessage: String? = null
    @SerializedName("ClientId")
    var clientId: Int? = null
    @SerializedName("Token")
    var token: String? = null
    @SerializedName("UserInfo")
    var userInfo: UserInfo? = null
}
