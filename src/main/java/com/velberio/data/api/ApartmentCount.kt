/*
 * Apartment total from ApiService.getApartmentCount, read from JSON key "Count".
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class ApartmentCount(
    @SerializedName("Count")
    var count: Int?
)
