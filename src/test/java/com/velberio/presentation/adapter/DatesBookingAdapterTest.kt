/*
 * Drives the day-picking adapter by clicking bound rows, then checks its start and end indices and
 * what it last reported to its listener. Each test builds a fresh adapter over ten consecutive
 * days and binds one row per day before any click. The listener copies every report into the
 * test's fields, so each assertion reads the most recent report.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.velberio.common.PreferencesManager
import com.velberio.data.model.DateModel
import com.velberio.presentation.interfaces.OnBookingDaysChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatesBookingAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Stays -1 until the listener is first called, so an assertion on it also shows that a report
     * arrived.
     */
    private var lastDays = -1
    private var lastFrom: DateModel? = null
    private var lastTo: DateModel? = null

    /** Ten days from 2026-12-01; the days named in busy are taken, those in checkoutOnly only before a free one. */
    private fun adapter(busy: Set<Int> = emptySet(), checkoutOnly: Set<Int> = emptySet()): Pair<DatesBookingAdapter, List<android.view.View>> {
        val prefs = PreferencesManager(context.getSharedPreferences("test", Context.MODE_PRIVATE), Gson())
        prefs.filterCalendarPeriodDays = 10
        val dates = ArrayList((0 until 10).map { i ->
            DateModel().apply {
                // Consecutive days 86,400,000 ms apart, one per index, matching the ten-day period
                // set just above.
                dateMillis = 1_796_083_200_000L + i * 86_400_000L
                date = "2026-12-%02d".format(i + 1)
                // A checkout-only day is busy as well; only isAvailableForCheckOut tells it apart
                // from a fully taken day.
                isBusy = i in busy || i in checkoutOnly
                isAvailableForCheckOut = i in checkoutOnly
            }
        })
        val listener = object : OnBookingDaysChangeListener {
            override fun onDaysChanged(days: Int, dateFrom: DateModel?, dateTo: DateModel?) {
                lastDays = days; lastFrom = dateFrom; lastTo = dateTo
            }
        }
        val adapter = DatesBookingAdapter(context, dates, prefs, listener)
        val parent = FrameLayout(context)
        // Every row is created and bound before any test clicks, so each day's view already has
        // its click handling.
        val views = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) }.itemView
        }
        return adapter to views
    }

    @Test
    fun twoTapsSelectAnInclusiveRangeInEitherOrder() {
        val (adapter, days) = adapter()
        days[5].performClick()
        assertEquals(1, lastDays)
        // An earlier second tap becomes the start: indices 2..5 inclusive give 5 - 2 + 1 = 4 days,
        // reported with the dates at indices 2 and 5.
        days[2].performClick()
        assertEquals(2, adapter.start)
        assertEquals(5, adapter.end)
        assertEquals(4, lastDays)
        assertEquals("2026-12-03", lastFrom?.date)
        assertEquals("2026-12-06", lastTo?.date)
    }

    @Test
    fun tappingTheEndsAgainShrinksAndClearsTheSelection() {
        val (adapter, days) = adapter()
        days[1].performClick()
        days[3].performClick()
        // Tapping the current end drops back to a one-day selection; tapping the start then clears
        // it, reporting 0 days and a null start date.
        days[3].performClick()
        assertEquals(-1, adapter.end)
        assertEquals(1, lastDays)
        days[1].performClick()
        assertEquals(-1, adapter.start)
        assertEquals(0, lastDays)
        assertNull(lastFrom)
    }

    @Test
    fun busyDaysCannotStartOrLieInsideARange() {
        val (adapter, days) = adapter(busy = setOf(4), checkoutOnly = setOf(7))
        // Day 4 is busy and day 7 is checkout-only, so neither can open a range and start stays
        // -1.
        days[4].performClick()
        days[7].performClick()
        assertEquals(-1, adapter.start)
        days[5].performClick()
        // A checkout-only day can close a range: 5, 6, 7 gives 3 days.
        days[7].performClick()
        assertEquals(3, lastDays)
        // Moving the start to 2 would put busy day 4 inside the range, so the whole selection is
        // expected to clear rather than be clipped.
        days[2].performClick()
        assertEquals(-1, adapter.start)
        assertEquals(0, lastDays)
    }
}
