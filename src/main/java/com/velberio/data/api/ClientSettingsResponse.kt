/*
 * Gson model of client settings sent by the server; each field is nullable, so callers must handle
 * absent values.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class ClientSettingsResponse(
    @SerializedName("intervalValidateClientStatus") var intervalValidateClientStatus: Int?,
    @SerializedName("filterCalendarPeriodDays") var filterCalendarPeriodDays: Int?,
    @SerializedName("currentDate") var currentDate: String?
)
