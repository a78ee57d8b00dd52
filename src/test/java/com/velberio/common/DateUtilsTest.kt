/*
 * Checks DateUtils on Robolectric's application context: Russian count words, countdown texts,
 * time thresholds, and reading server times as Moscow time. The millisecond constants let each
 * expected value be written as a sum. The last test changes the JVM's default time zone and
 * restores it in finally, so later tests keep the device zone.
 */
package com.velberio.common

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.TimeZone
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val minute = 60_000L
    private val hour = 60 * minute
    private val day = 24 * hour

    @Test
    fun russianPluralsFollowTheLastDigitsExceptTheTeens() {
        // The word follows the last digit, except that 11 to 14 take the many-form: 12 gives дней
        // although its last digit is 2, while 21 gives день like 1. Day and hour strings end in a
        // space and the minute string does not, so they join directly.
        assertEquals("1 день ", DateUtils.getDaysString(context, 1))
        assertEquals("3 дня ", DateUtils.getDaysString(context, 3))
        assertEquals("5 дней ", DateUtils.getDaysString(context, 5))
        assertEquals("12 дней ", DateUtils.getDaysString(context, 12))
        assertEquals("21 день ", DateUtils.getDaysString(context, 21))
        assertEquals("22 часа ", DateUtils.getHoursString(context, 22))
        assertEquals("11 минут", DateUtils.getMinutesString(context, 11))
    }

    @Test
    fun countdownTextsDropSecondsAndPastTargets() {
        // 1 day + 1 h + 1 min + 59 s prints as just the three parts joined, so the 59 seconds are
        // dropped, not rounded up into a second minute.
        assertEquals(
            DateUtils.getDaysString(context, 1) + DateUtils.getHoursString(context, 1) + DateUtils.getMinutesString(context, 1),
            DateUtils.timeInString(context, 0, day + hour + minute + 59_000)
        )
        // A target already past gives 0 minutes. The end text counts total hours, so 26 h 5 min
        // gives 26:05 rather than wrapping at 24, and under a minute gives an empty string.
        assertEquals("0 минут", DateUtils.timeInString(context, 10, 0))
        assertEquals("26:05", DateUtils.timeInEndString(0, 26 * hour + 5 * minute))
        assertEquals("", DateUtils.timeInEndString(0, 30_000))
    }

    @Test
    fun thresholdsBeforeTheStay() {
        // Both limits are strict: 29 minutes is under 30 and 30 is not. A day plus 10 minutes is
        // false, so the whole difference counts, not only its minutes part. isStarted holds only
        // when its first argument is strictly greater.
        assertTrue(DateUtils.isLess30Minutes(0, 29 * minute))
        assertFalse(DateUtils.isLess30Minutes(0, 30 * minute))
        assertFalse(DateUtils.isLess30Minutes(0, day + 10 * minute))
        assertTrue(DateUtils.isLess7Days(0, 7 * day - 1))
        assertFalse(DateUtils.isLess7Days(0, 7 * day))
        assertFalse(DateUtils.isStarted(5, 5))
        assertTrue(DateUtils.isStarted(6, 5))
    }

    @Test
    fun moscowTimesAreReadAsUtcPlusThree() {
        // The instant is three hours before the written time read as UTC. The start adds 14 h 30
        // min to that same instant and the end adds 12 h.
        assertEquals(1_766_012_400_000L, DateUtils.getMillis("2025-12-18T02:00:00"))
        assertEquals(1_766_012_400_000L + 14 * hour + 30 * minute, DateUtils.convertToMoscowStart("2025-12-18T02:00:00").time)
        assertEquals(1_766_012_400_000L + 12 * hour, DateUtils.convertToMoscowEnd("2025-12-18T02:00:00").time)
        val deviceZone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))  // a device outside Moscow
            // With the device on UTC the instant still formats back to 02:00, so getDate writes
            // Moscow time whatever the default zone is.
            assertEquals("2025-12-18T02:00:00", DateUtils.getDate(1_766_012_400_000L))
            // a server time just before midnight with six digits of a second stays on its day
            assertEquals("18.12.2025", formatDate("2025-12-18T23:59:30.999999+0000"))
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }
}
