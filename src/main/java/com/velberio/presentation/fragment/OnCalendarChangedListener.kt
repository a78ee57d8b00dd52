package com.velberio.presentation.fragment

/**
 * Receives the selected range of the search calendar as day positions counted from today.
 */
interface OnCalendarChangedListener {
    fun onCalendarChangedListener(startPosition: Int, endPosition: Int, today: Long)
}
