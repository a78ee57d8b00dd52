/*
 * Converts between "yyyy-MM-dd'T'HH:mm:ss" strings and instants in a fixed GMT+03:00 zone, builds
 * Russian countdown text from millisecond differences, and answers simple deadline checks. The
 * countdown methods split a difference into days, hours and minutes with integer division. The
 * plural helpers choose a single, few or many string resource by the amount's last two digits.
 * Every method creates its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.velberio.common

import android.content.Context
import com.velberio.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * 43200000 ms is 12 × 3,600,000, or 12 hours; the next constant, 52200000 ms, is 14.5 hours.
     */
    const val HOURS_12 = 43200000
    const val HOURS_1430 = 52200000

    val LOCALE_RU = Locale("ru", "RU")

    /**
     * Parses the text as GMT+3 wall time and moves it 14 h 30 min later, so a midnight input
     * becomes 14:30 Moscow time.
     */
    fun convertToMoscowStart(date: String): Date {
        val sdf = SimpleDateFormat(DATE_PATTERN)
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        sdf.timeZone = gmtTime
        // SimpleDateFormat.parse throws ParseException on text that does not match the pattern.
        val value = sdf.parse(date)!!
        value.time = value.time + HOURS_1430
        return value
    }

    fun convertToMoscowStartProlongation(date: String): Date {
        val sdf = SimpleDateFormat(DATE_PATTERN)
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        sdf.timeZone = gmtTime
        val value = sdf.parse(date)!!
        value.time =
            value.time + HOURS_12
        return value
    }

    /**
     * Applies the same 12-hour shift as the prolongation variant.
     */
    fun convertToMoscowEnd(date: String): Date {
        val sdf = SimpleDateFormat(DATE_PATTERN)
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        sdf.timeZone = gmtTime
        val value = sdf.parse(date)!!
        value.time =
            value.time + HOURS_12
        return value
    }



    fun convertToMoscow(date: String): Date {
        val sdf = SimpleDateFormat(DATE_PATTERN)
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        sdf.timeZone = gmtTime
        return sdf.parse(date)!!
    }

    fun getDate(milliSeconds: Long): String {
        val dateFormat = SimpleDateFormat(DATE_PATTERN)
        val calendar = Calendar.getInstance()
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        calendar.timeZone = gmtTime
        calendar.timeInMillis = milliSeconds
        dateFormat.timeZone = gmtTime
        return dateFormat.format(calendar.time)
    }

    /**
     * Uses the device's default time zone, not GMT+3 like the other methods.
     */
    fun getCurrentLocalDate(): String {
        val dateFormat = SimpleDateFormat(DATE_PATTERN)
        val calendar = Calendar.getInstance()
        return dateFormat.format(calendar.time)
    }

    fun getMillis(date: String): Long {
        val sdf = SimpleDateFormat(DATE_PATTERN)
        val gmtTime = TimeZone.getTimeZone("GMT+03:00")
        sdf.timeZone = gmtTime
        val value = sdf.parse(date)!!
        return value.time
    }

    /**
     * Example: a diff of 90,061,000 ms gives 1 day, 1 hour and 1 minute, each turned into
     * plural-aware text and joined with no added separator. A negative diff, or one under a minute
     * where every part is zero, returns "0 минут".
     */
    fun timeInString(context: Context, currentTime: Long, timeTarget: Long): String {
        val duration = "0 минут"
        val diff: Long = timeTarget - currentTime

        if (diff < 0) {
            return duration
        } else {
            var days = diff / (24 * 60 * 60 * 1000)
            var hours = (diff - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000)
            var minutes = (diff - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000)
            var durationResult = ""

            if (days != 0L) {
                durationResult += getDaysString(context, days.toInt())
            }
            if (hours != 0L) {
                durationResult += getHoursString(context, hours.toInt())
            }
            if (minutes != 0L) {
                durationResult += getMinutesString(context, minutes.toInt())
            }
            return durationResult.ifBlank { duration }
        }
    }

    /**
     * Hours are not reduced by whole days, so a diff of 30 h 5 min gives "30:05". Any diff under
     * one minute returns "".
     */
    fun timeInEndString(currentTime: Long, timeTarget: Long): String {
        val diff: Long = timeTarget - currentTime

        var hours = diff / (60 * 60 * 1000)
        var minutes = (diff - hours * 60 * 60 * 1000) / (60 * 1000)

        if (hours.toInt() == 0 && minutes.toInt() == 0) {
            return ""
        }

        return when  {
            0L <= hours && hours <= 9L -> "0$hours"
            else -> "$hours"
        } + ":" + when {
            0L <= minutes && minutes <= 9L -> "0$minutes"
            else -> "$minutes"
        }
    }

    /**
     * Integer division truncates, so 6.9 days counts as 6 and gives true; any negative diff also
     * gives true.
     */
    fun isLess7Days(currentTime: Long, timeTarget: Long): Boolean {
        val diff: Long = timeTarget - currentTime
        val days = diff / (24 * 60 * 60 * 1000)
        return days < 7
    }

    /**
     * True for any diff under 30 minutes, including targets already in the past.
     */
    fun isLess30Minutes(currentTime: Long, timeTarget: Long): Boolean {
        val diff: Long = timeTarget - currentTime
        val days = diff / (24 * 60 * 60 * 1000)
        val hours = (diff - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000)
        val minutes = (diff - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000)
        return days <= 0 && hours <= 0 && minutes < 30
    }

    /**
     * Russian plural rule: a last digit of 1 picks single, 2–4 picks few, and anything else picks
     * many. When the tens digit is 1 (11–14, 111…), many is used instead. So 21 gives single, 23
     * gives few, and 12 gives many.
     */
    fun getDaysString(context: Context, amount: Int): String {
        val lastDigit = amount % 10
        // For 112 the amount divided by 10 is 11, whose last character '1' marks a teen; for 5 it
        // is 0, so no teen.
        val secondLastDigit = (amount / 10).toString().last().toString()
        val text: String

        val isTeen = secondLastDigit == "1"
        when (lastDigit) {
            0 -> text = context.resources.getString(R.string.days_many, amount)
            1 -> text = if (isTeen) {
                context.resources.getString(R.string.days_many, amount)
            } else {
                context.resources.getString(R.string.days_single, amount)
            }
            2, 3, 4 -> text = if (isTeen) {
                context.resources.getString(R.string.days_many, amount)
            } else {
                context.resources.getString(R.string.days_few, amount)
            }
            else -> text = context.resources.getString(R.string.days_many, amount)
        }
        return text
    }

    /**
     * Uses the same plural rule as getDaysString, but with the hour resources.
     */
    fun getHoursString(context: Context, amount: Int): String {
        val lastDigit = amount % 10
        val secondLastDigit = (amount / 10).toString().last().toString()
        val text: String

        val isTeen = secondLastDigit == "1"
        when (lastDigit) {
            0 -> text = context.resources.getString(R.string.hours_many, amount)
            1 -> text = if (isTeen) {
                context.resources.getString(R.string.hours_many, amount)
            } else {
                context.resources.getString(R.string.hours_single, amount)
            }
            2, 3, 4 -> text = if (isTeen) {
                context.resources.getString(R.string.hours_many, amount)
            } else {
                context.resources.getString(R.string.hours_few, amount)
            }
            else -> text = context.resources.getString(R.string.hours_many, amount)
        }
        return text
    }

    /**
     * Uses the same plural rule as getDaysString, but with the minute resources.
     */
    fun getMinutesString(context: Context, amount: Int): String {
        val lastDigit = amount % 10
        val secondLastDigit = (amount / 10).toString().last().toString()
        val text: String

        val isTeen = secondLastDigit == "1"
        when (lastDigit) {
            0 -> text = context.resources.getString(R.string.minutes_many, amount)
            1 -> text = if (isTeen) {
                context.resources.getString(R.string.minutes_many, amount)
            } else {
                context.resources.getString(R.string.minutes_single, amount)
            }
            2, 3, 4 -> text = if (isTeen) {
                context.resources.getString(R.string.minutes_many, amount)
            } else {
                context.resources.getString(R.string.minutes_few, amount)
            }
            else -> text = context.resources.getString(R.string.minutes_many, amount)
        }
        return text
    }

    /**
     * True only once the target is strictly in the past; equal times give false.
     */
    fun isStarted(currentTime: Long, timeTarget: Long): Boolean {
        return (timeTarget - currentTime) < 0
    }
}
