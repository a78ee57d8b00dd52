/*
 * Gson-mapped reply saying whether to show the client an apartment, and its id.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class ShouldShowApartmentToClientResponse (
    @SerializedName("shouldShow")   var shouldShow: Boolean,
    @SerializedName("apartmentId")   var apartmentId: Int
)
