/*
 * Holds one calendar day that Gson reads from JSON.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName

/**
 * There is no no-arg constructor, so Gson builds instances without running it, and missing keys
 * stay null. The data class gives equality over all eight fields.
 */
data class CalendarItem(
        @SerializedName("DateTime") var dateTime: String?,
        @SerializedName("DayOfWeek") var dayOfWeek: Int?,
        @SerializedName("Number") var number: Int?,
        @SerializedName("Group") var group: Int?,
        @SerializedName("IsBusy") var isBusy: Boolean?,
        @SerializedName("Month") var month: String?,
        @SerializedName("IsEvent") var isEvent: Boolean?,
        @SerializedName("NumOrder") var numOrder: Int?
)
