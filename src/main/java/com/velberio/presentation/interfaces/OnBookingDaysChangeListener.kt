/*
 * Reports a day count together with start and end dates, either of which may be null.
 */
package com.velberio.presentation.interfaces

import com.velberio.data.model.DateModel

interface OnBookingDaysChangeListener {
    fun onDaysChanged(days: Int, dateFrom: DateModel?, dateTo: DateModel?)
}
