/*
 * Request body asking the server for an apartment's price between two date strings.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class PriceByPeriodRequest(
    @SerializedName("ApartmentId") var apartmentId: Int,
    @SerializedName("DateFrom") var dateFrom: String,
    @SerializedName("DateTo") var dateTo: String
)
