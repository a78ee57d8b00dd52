package com.velberio.data.api.wrapper.request

import com.google.gson.annotations.SerializedName

/**
 * The profile form's fields, sent as the JSON body of Client/SaveCleint.
 */
data class UserRegistrationRequest(
    @SerializedName("Email") var email: String,
    @SerializedName("Firstname") var firstname: String,
    @SerializedName("Lastname") var lastname: String,
    @SerializedName("Middlename") var middlename: String
)
