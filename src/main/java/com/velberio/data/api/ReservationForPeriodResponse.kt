/*
 * Reply holding two mutable lists of strings for a period: dates and seasons.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ReservationForPeriodResponse(
    @SerializedName("dates") var dates: ArrayList<String>,
    @SerializedName("seasons") var seasons: ArrayList<String>
)
