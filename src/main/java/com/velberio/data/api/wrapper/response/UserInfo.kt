/*
 * Maps a user's name parts, email and integer status; Gson matches keys case-sensitively, so
 * FirstName and Lastname must match the JSON exactly as written.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("FirstName")
    var firstname: String?,
    @SerializedName("Lastname")
    var lastname: String?,
    @SerializedName("Middlename")
    var middlename: String?,
    @SerializedName("Email")
    var email: String?,
    @SerializedName("Status")
    var status: Int?
)
