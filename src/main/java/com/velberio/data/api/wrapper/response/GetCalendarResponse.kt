/*
 * Describes a calendar window: DateStart and DateEnd stay unparsed strings, and CalendarItems maps
 * to a single CalendarItem, not a list.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse

data class GetCalendarResponse(
    @SerializedName("CalendarItems")
    var calendarItems: CalendarItem?,
    @SerializedName("DateStart")
    var dateStart: String?,
    @SerializedName("DateEnd")
    var dateEnd: String?
) : BaseResponse()
