/*
 * Shows a horizontal run of days starting from a base day derived from the stored current date,
 * marks busy days, and lets the user pick one day or a range by tapping. Each bound row computes
 * its day as today plus position days, so positions stand in for dates everywhere: start and end
 * hold positions, and getSelectedDates, getChosenDate and isBusy convert them back through the
 * same offset. Every tap updates start and end, reports the day count to the listener and rebinds
 * all rows. today is filled on the first bind, so the date getters depend on at least one bind
 * having happened.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.presentation.interfaces.OnBookingDaysChangeListener
import kotlinx.android.synthetic.main.calendar_item_non_selected_booking.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class CalendarSearchBookingAdapter(
    val context: Context?,
    var busyDates: ArrayList<String>,
    var preferencesManager: PreferencesManager,
    val onBookingDaysChangeListener: OnBookingDaysChangeListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Base instant for position 0 in milliseconds; 0 means not yet computed, and it stays 0 if the
     * stored date fails to parse.
     */
    var today = 0L
    val todayDate: String = preferencesManager.currentDate

    /**
     * Positions of the first and last selected days; -1 means unset, and a single-day pick has
     * start set and end at -1.
     */
    var start: Int = -1
    var end: Int = -1

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.calendar_item_non_selected_booking, parent, false)
        return ViewHolder(v)
    }

    /**
     * Runs once per adapter, since the guard returns as soon as today is non-zero. Noon of the
     * parsed day is found by reformatting to the date alone and adding twelve hours. For a stored
     * time of 09:00 the base moves back one day, while 15:00 keeps that day.
     */
    fun convertTodayToMillis() {
        if (today != 0L) return
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try {
            val date = format.parse(todayDate)
            today = date!!.time
            val todayDateString = DateFormat.format("yyyy-MM-dd", today).toString()
            val todayNoon: Long = milliseconds(todayDateString)
            // before noon the first calendar day starts one day earlier
            if (today < todayNoon) {
                today -= TimeUnit.DAYS.toMillis(1)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        convertTodayToMillis()
        // Days are added as fixed 24-hour blocks, so each row keeps the time of day carried by
        // today.
        val curDate = today + TimeUnit.DAYS.toMillis(position.toLong())
        val isBusy = isBusy(curDate)
        val v = holder.itemView
        val sdf = SimpleDateFormat("d")
        val dayString = sdf.format(Date(curDate))
        v.day.text = dayString

        val sdfweek = SimpleDateFormat("EE", Locale("ru"))
        val weekday: String = sdfweek.format(Date(curDate))
        v.week_day.text = weekday

        var leftColorId = R.color.colorVioletBack
        var rightColorId = R.color.colorWhite
        var weekDayColorId = R.color.colorViolet2
        var backgroundId = R.drawable.calendar_non_selected_booking
        var textColor = R.color.colorBlack

        if (isBusy) {
            backgroundId = R.drawable.calendar_booked
            textColor = R.color.colorD3D3D3
        }

        // start and end are matched first, so the range fill below applies only to positions
        // strictly between them; the else branch whitens both side strips for unselected days.
        when (position) {
            start -> {
                // With no end the right strip stays white, so a lone selected day shows no link to
                // its neighbour.
                rightColorId = if (end == -1) R.color.colorWhite else R.color.colorVioletBack
                leftColorId = R.color.colorWhite
                backgroundId = R.drawable.calendar_selected
                textColor = R.color.colorWhite
            }
            end -> {
                rightColorId = R.color.colorWhite
                backgroundId = R.drawable.calendar_selected
                textColor = R.color.colorLightGray
            }
            else -> {
                if (start != -1 && end != -1 && end - start > 1 && position in (start + 1) until end) {
                    rightColorId = R.color.colorVioletBack
                    backgroundId = R.drawable.calendar_included
                    textColor = R.color.colorLightGray
                } else {
                    leftColorId = R.color.colorWhite
                    rightColorId = R.color.colorWhite
                    weekDayColorId = R.color.colorGray
                }
            }
        }

        v.day.background = v.day.context.getDrawable(backgroundId)
        v.day.setTextColor(ContextCompat.getColor(v.day.context, textColor))
        v.week_day.setTextColor(ContextCompat.getColor(v.context, weekDayColorId))

        v.left_v.setBackgroundColor(ContextCompat.getColor(v.context, leftColorId))
        v.right_v.setBackgroundColor(ContextCompat.getColor(v.context, rightColorId))

        // isBusy is captured from this bind, so a tap is checked against the busy list as it was
        // when the row was last bound.
        v.setOnClickListener {
            if (isBusy) return@setOnClickListener
            // Tapping a new day while a full range exists moves start if the day is earlier,
            // otherwise moves end; with only start set, the tap sets end, or clears it when it
            // equals end. Tapping start promotes end to start, or clears everything if no end
            // existed.
            if (start != -1 && start != position) {
                if (end != -1 && end != position) {
                    //новый период
                    if (position < start) start = position
                    else end = position
                } else {
                    end = if (end == position) -1 else position
                }
            } else {
                if (start == position) {
                    start = end
                    end = -1
                } else {
                    start = position
                }
            }
            if (start != -1 && end != -1) {
                // Keeps start below end; for example start 5 then a tap on 2 gives end 2, swapped
                // to start 2 and end 5.
                if (start > end) {
                    val st = start
                    start = end
                    end = st
                }
                if (end - start > 1) {
                    // A busy day strictly inside the range clears the whole selection through
                    // reset, so the count reported below is then 0.
                    for (pos in start + 1 until end) {
                        if (isBusy(today + TimeUnit.DAYS.toMillis(pos.toLong()))) reset()
                    }
                }
            }
            // Reports 0 with nothing picked, 1 for a single day and an inclusive count otherwise,
            // such as 4 for positions 2 to 5.
            onBookingDaysChangeListener.onDaysChanged(
                if (start == -1 && end == -1) {
                    0
                } else if (start == -1 || end == -1) {
                    1
                } else {
                    end - start + 1
                },
                null,
                null
            )
            // A full rebind is needed because a tap can change the look of every row between the
            // old and new ends.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return preferencesManager.filterCalendarPeriodDays
    }

    fun reset() {
        start = -1
        end = -1
        notifyDataSetChanged()
    }

    fun milliseconds(date: String): Long {
        val f = SimpleDateFormat("yyyy-MM-dd")
        try {
            val d = f.parse(date)
            // 3 * 4 * 60 * 60 * 1000 is 43,200,000 ms, twelve hours after the parsed midnight in
            // the default time zone. Returns 0 when parsing fails.
            return d!!.time + 3 * 4 * 60 * 60 * 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Both strings are empty with no selection; with a single day both carry the start day.
     */
    fun getSelectedDates(): Pair<String, String> {
        var timeFrom = ""
        var timeTo = ""
        if (start != -1) {
            timeFrom = getDate(today + TimeUnit.DAYS.toMillis(start.toLong()), "yyyy-MM-dd'T'HH:mm:ss")
            timeTo = if (end != -1) {
                getDate(today + TimeUnit.DAYS.toMillis(end.toLong()), "yyyy-MM-dd'T'HH:mm:ss")
            } else {
                getDate(today + TimeUnit.DAYS.toMillis(start.toLong()), "yyyy-MM-dd'T'HH:mm:ss")
            }
        }

        return Pair(timeFrom, timeTo)
    }

    fun getDate(milliSeconds: Long, dateFormat: String): String {
        val formatter = SimpleDateFormat(dateFormat)
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }

    /**
     * Matches exact yyyy-MM-dd strings, so busyDates must hold dates in that form.
     */
    private fun isBusy(dayMillis: Long) = busyDates.contains(DateFormat.format("yyyy-MM-dd", dayMillis).toString())

    fun updateBusyDates(busyDates: ArrayList<String>) {
        this.busyDates = busyDates
        notifyDataSetChanged()
    }

    /**
     * Uses Russian month names. A same-month range yields "day-day month", and a range across
     * months names both months. With no selection it falls back to the choose_date string, or to
     * an empty string without a context.
     */
    fun getChosenDate(): String {
        return if (start != -1) {
            val milliSeconds = today + TimeUnit.DAYS.toMillis(start.toLong())
            val formatterDay = SimpleDateFormat("d")
            val formatterMonth = SimpleDateFormat("MMMM", Locale("ru"))
            val dayStart = formatterDay.format(Date(milliSeconds))
            val monthStart = formatterMonth.format(Date(milliSeconds))
            var dayEnd = ""
            var monthEnd = ""

            if (end != -1) {
                val milliSecondsEnd = today + TimeUnit.DAYS.toMillis(end.toLong())
                dayEnd = formatterDay.format(Date(milliSecondsEnd))
                monthEnd = formatterMonth.format(Date(milliSecondsEnd))
            }

            if (dayEnd.isNotEmpty()) {
                if (monthStart == monthEnd) "$dayStart-$dayEnd $monthEnd" else "$dayStart $monthStart-$dayEnd $monthEnd"
            } else {
                "$dayStart $monthStart"
            }
        } else {
            context?.getString(R.string.choose_date) ?: ""
        }
    }
}
