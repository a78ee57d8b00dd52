/*
 * Request body for creating a reservation: an apartment id and a date range as strings.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class CreateReservationRequest(
    @SerializedName("Apartmentid") var apartmentId: Int,
    @SerializedName("DateFrom") var dateFrom: String,
    @SerializedName("DateTo") var dateTo: String
)
