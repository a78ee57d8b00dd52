/*
 * Gson-mapped client profile holding name parts, email and phone; all fields are nullable, so
 * missing JSON keys stay null.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class UserInfoClient (
    @SerializedName("FirstName")    var firstname: String?,
    @SerializedName("Lastname")    var lastname: String?,
    @SerializedName("Middlename")    var middlename: String?,
    @SerializedName("Email")    var email: String?,
    @SerializedName("PhoneNumber")    var phoneNumber: String?
)
