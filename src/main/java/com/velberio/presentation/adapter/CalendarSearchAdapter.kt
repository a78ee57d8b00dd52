/*
 * Renders a strip of 366 day cells that begins at the server's current date, and lets the user
 * pick a date range by tapping cells. The selection lives in start and end, which are cell
 * positions where -1 means unset. today is the base time in milliseconds that day offsets are
 * added to. Each tap updates the range, reports it to the listener and redraws the strip, and
 * getChosenDate turns the positions into a label with Russian month names.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.presentation.fragment.OnCalendarChangedListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.calendar_item_non_selected.view.*

class CalendarSearchAdapter(val context: Context?, val preferencesManager: PreferencesManager, var listener: OnCalendarChangedListener) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    // The date is read once, when the adapter is constructed, so a later change to the stored
    // value is not picked up.
    val todayDate: String = preferencesManager.currentDate
    var today: Long = 0
    var start = -1
    var end = -1

    // parse the server time once
    fun convertTodayToMillis() {
        // This runs from every bind, so the guard limits the parse to one success. If parsing
        // fails, today stays 0 and the next bind tries again.
        if (today != 0L) return
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        try {
            val date = dateFormat.parse(todayDate)
            today = date.time
            // if 12:00 of the current day is later than server time
            if (milliseconds(android.text.format.DateFormat.format("yyyy-MM-dd", today).toString()) > today) {
                // then step back 1 day
                today -= TimeUnit.DAYS.toMillis(1)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    // Returns the parsed day's midnight in the default time zone plus 12 hours, which is noon of
    // that day. A string that fails to parse gives 0.
    fun milliseconds(date: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val mDate = sdf.parse(date)
            return mDate.time + 43200000 // 12 hour
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        convertTodayToMillis()

        // Each position is a whole number of days after today, so position 0 is the base day.
        val date = today + TimeUnit.DAYS.toMillis(position.toLong())

        val view = holder.itemView

        val day = SimpleDateFormat("d").format(Date(date))
        view.day.text = day

        val weekDay = SimpleDateFormat("EE", Locale("ru")).format(Date(date))
        view.week_day.text = weekDay

        var background = R.drawable.calendar_non_selected
        var textColor = R.color.colorBlack
        var textWeekDayColor = R.color.colorGray
        var colorLeftLine = R.color.colorLightGray
        var colorRightLine = R.color.colorLightGray

        // Cells are drawn as a connected band. start links to the right only once an end exists,
        // end links to the left, and cells strictly between them get the included style with lines
        // on both sides.
        when {
            position == start -> {
                background = R.drawable.calendar_selected
                textColor = R.color.colorLightGray
                textWeekDayColor = R.color.colorViolet2
                colorLeftLine = R.color.colorLightGray
                if (end == -1) colorRightLine = R.color.colorLightGray else colorRightLine = R.color.colorVioletBack
            }
            position == end -> {
                background = R.drawable.calendar_selected
                textColor = R.color.colorLightGray
                textWeekDayColor = R.color.colorViolet2
                colorLeftLine = R.color.colorVioletBack
                colorRightLine = R.color.colorLightGray
            }
            start != -1 && end != -1 -> {
                // With start 2 and end 5, this colours positions 3 and 4. When start and end are
                // adjacent, there is no cell between them.
                if (end - start > 1 && start + 1 <= position && end > position) {
                    background = R.drawable.calendar_included
                    textColor = R.color.colorLightGray
                    textWeekDayColor = R.color.colorViolet2
                    colorLeftLine = R.color.colorVioletBack
                    colorRightLine = R.color.colorVioletBack
                }
            }
        }

        view.day.background = view.day.context.getDrawable(background)
        view.day.setTextColor(ContextCompat.getColor(view.day.context, textColor))
        view.week_day.setTextColor(ContextCompat.getColor(view.context, textWeekDayColor))
        view.left_v.setBackgroundColor(ContextCompat.getColor(view.context, colorLeftLine))
        view.right_v.setBackgroundColor(ContextCompat.getColor(view.context, colorRightLine))

        holder.itemView.setOnClickListener {
            // Traced from nothing chosen: tapping 3 sets start to 3, and tapping 7 then sets end
            // to 7. Tapping 1 next moves start to 1, while tapping 5 instead moves end to 5.
            // Tapping the end again clears it. Tapping the start promotes end to start and clears
            // end, so without an end the selection empties.
            if (start != -1 && start != position) {
                if (end != -1 && end != position) {
                    if (position < start) {
                        start = position
                    } else {
                        end = position
                    }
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

            // Tapping before the start while no end exists stores that tap as end, so the swap
            // restores start <= end. For example, with start 5, tapping 2 gives start 2 and end 5.
            if (start != -1 && end != -1) {
                if (start > end) {
                    val tmp = start
                    start = end
                    end = tmp
                }
            }
            // The listener receives positions and the base time rather than dates. A chosen day's
            // time is today plus that many days, as in onBindViewHolder.
            listener.onCalendarChangedListener(start, end, today)
            notifyDataSetChanged()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_item_non_selected, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return 366
    }

    fun reset() {
        start = -1
        end = -1
        notifyDataSetChanged()
    }

    fun getChosenDate(): String {
        // A label is produced only for a complete range. Otherwise the choose_date string is
        // returned, or an empty string when there is no context.
        if (start == -1 || end == -1) return context?.getString(R.string.choose_date) ?: ""
        if (start == -1 ) return context?.getString(R.string.choose_date) ?: ""

        var date = today + TimeUnit.DAYS.toMillis(start.toLong())
        var day = ""
        val dayFormat = SimpleDateFormat("d")
        val monthFormat = SimpleDateFormat("MMMM", Locale("ru"))
        val startDay = dayFormat.format(Date(date))
        val startMonth = monthFormat.format(Date(date))
        var endMonth = ""
        if (end != -1) {
            date = today + TimeUnit.DAYS.toMillis(end.toLong())
            day = dayFormat.format(Date(date))
            endMonth = monthFormat.format(Date(date))
        }

        // When both days fall in the same month, the label is "3-7" followed by the month name
        // once; when the months differ, a month name follows each day.
        return if (day.isNotEmpty()) {
            if (startMonth == endMonth) {
                startDay + "-" + day + " " + endMonth
            } else {
                startDay + " " + startMonth + "-" + day + " " + endMonth
            }
        } else {
            startDay + " " + startMonth
        }
    }

    class ViewHolder(var view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)
}
