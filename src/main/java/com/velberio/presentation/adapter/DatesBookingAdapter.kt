/*
 * Shows a run of calendar days and lets the user pick a stay by tapping a first and a last day.
 * The shared fields start and end hold the adapter positions of the chosen days, or -1 when unset.
 * Each tap in the click handler updates them, checks the span against busy days, reports the day
 * count and both DateModels to the listener, then redraws every row. onBindViewHolder reads start,
 * end and each day's busy, checkout and season flags to pick the background, the text colours and
 * the two side strips that join a selected range. getSelectedDates turns the current selection
 * into a pair of formatted timestamps.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.model.DateModel
import com.velberio.presentation.interfaces.OnBookingDaysChangeListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatesBookingAdapter(
    val context: Context?, var dates: ArrayList<DateModel>, var preferencesManager: PreferencesManager,
    val onBookingDaysChangeListener: OnBookingDaysChangeListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the first selected day, or -1 when nothing is selected; the click handler resets
     * the selection whenever start lands on a busy day.
     */
    var start = -1
    /**
     * Position of the last selected day, or -1; whenever both are set, the click handler swaps
     * them so that start < end.
     */
    var end = -1
    /**
     * Filled only while rows are bound, so it knows only busy days that have been bound at least
     * once; the click handler uses it to reject a range that spans a busy day.
     */
    var busyPositions = ArrayList<Int>()

    class ViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dates[position]
        val isBusy = data.isBusy
        // contains() stops a row that is bound again from adding its position twice.
        if (isBusy && !busyPositions.contains(position)) busyPositions.add(position)
        val view = holder.itemView
        // Uses the device's default locale and time zone; "d" gives the day of month without a
        // leading zero, e.g. 5 rather than 05. dateMillis!! throws if the model has no time.
        val sdf = SimpleDateFormat("d")
        val day = sdf.format(Date(data.dateMillis!!))
        view.findViewById<TextView>(R.id.day).text = day
        // Weekday abbreviation is always formatted with the Russian locale, whatever the device
        // language.
        val sdfWeekDay = SimpleDateFormat("EE", Locale("ru"))
        val dayWeek = sdfWeekDay.format(Date(data.dateMillis!!))
        view.findViewById<TextView>(R.id.week_day).text = dayWeek


        // These defaults describe a free, unselected day; the checks below override them in order,
        // so selection styling replaces busy styling.
        var isCheckoutOnly = false
        var dayBackground = R.drawable.calendar_non_selected_booking
        var dayTextColor = R.color.colorBlack
        var weekDayTextColor = R.color.colorGray

        var rightVColor = R.color.colorWhite
        var leftVColor = R.color.colorWhite
        var onlyCheckoutTextColor = R.color.colorBlack

        // A busy day that still allows checkout keeps dark text and shows the only-checkout
        // labels; any other busy day is greyed out.
        if (isBusy) {
            if (data.isAvailableForCheckOut) {
                dayTextColor = R.color.colorBlack
                dayBackground = R.drawable.calendar_checkout_only
                isCheckoutOnly = true
            } else {
                dayTextColor = R.color.colorD3D3D3
                dayBackground = R.drawable.calendar_booked
            }
        }
        // Free days in season get a blue weekday label unless a selection branch below recolours
        // it.
        if (!isBusy && !busyPositions.contains(position) && data.isSeason){
            weekDayTextColor = R.color.ColorBlue
        }

        // The right strip turns violet only once an end exists, so a start without an end is not
        // joined to the next day.
        if (start != -1 && position == start) {
            dayBackground = R.drawable.calendar_selected
            dayTextColor = R.color.colorWhite
            onlyCheckoutTextColor = R.color.colorBlack
            weekDayTextColor = R.color.colorViolet2

            rightVColor = if (end != -1) R.color.colorVioletBack else R.color.colorWhite
            leftVColor = R.color.colorWhite


        } else if (end != -1 && position == end) {
            dayBackground = R.drawable.calendar_selected
            dayTextColor = R.color.colorLightGray
            onlyCheckoutTextColor = R.color.colorWhite
            weekDayTextColor = R.color.colorViolet2

            rightVColor = R.color.colorWhite
            leftVColor = R.color.colorVioletBack
        } else if (start != -1 && end != -1
            && (end - start) > 1 && position > start && position < end
        ) {
            dayBackground = R.drawable.calendar_included
            dayTextColor = R.color.colorLightGray
            weekDayTextColor = R.color.colorViolet2

            rightVColor = R.color.colorVioletBack
            leftVColor = R.color.colorVioletBack
        }



        view.findViewById<TextView>(R.id.day).background =
            view.findViewById<TextView>(R.id.day).context.getDrawable(
                dayBackground
            )
        view.findViewById<TextView>(R.id.day).setTextColor(
            ContextCompat.getColor(
                view.findViewById<TextView>(R.id.day).context,
                dayTextColor
            )
        )

        view.findViewById<TextView>(R.id.week_day).setTextColor(
            ContextCompat.getColor(
                view.context,
                weekDayTextColor
            )
        )


        view.findViewById<View>(R.id.left_v).setBackgroundColor(
            ContextCompat.getColor(view.context, leftVColor)
        )
        view.findViewById<View>(R.id.right_v).setBackgroundColor(
            ContextCompat.getColor(view.context, rightVColor)
        )

        // Both only-checkout labels show only on busy days that still allow checkout.
        view.findViewById<TextView>(R.id.only_checkout_tv_1).visibility =
            if (isCheckoutOnly) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.only_checkout_tv_2).visibility =
            if (isCheckoutOnly) View.VISIBLE else View.GONE

        view.findViewById<TextView>(R.id.only_checkout_tv_1).setTextColor(
            ContextCompat.getColor(view.context, onlyCheckoutTextColor)
        )
        view.findViewById<TextView>(R.id.only_checkout_tv_2).setTextColor(
            ContextCompat.getColor(view.context, onlyCheckoutTextColor)
        )

        // notifyDataSetChanged rebinds every row, so each row's listener is replaced by one that
        // captures fresh isBusy and data values.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Fully booked days ignore taps; a checkout-only day is accepted only when a start
                // already exists, which makes it an end.
                if (isBusy && !data.isAvailableForCheckOut) return

                if (isBusy && start == -1) return


                // Example: with nothing selected, tapping 5 sets start = 5. Tapping 5 again moves
                // end into start and clears end, so with end = 8 the selection becomes the single
                // day 8.
                if (start == -1 || start == position) {
                    if (start == position){
                        start=end
                        end = -1
                    } else start = position
                } else {
                    // Sets end on its first tap and clears it when the same day is tapped again.
                    if (end == -1 || end == position) {
                        end = if (end == position) -1 else position
                    } else {
                        // With both ends set, a tap before start moves start and any other tap
                        // moves end; e.g. for 5..8, tapping 3 gives 3..8 and tapping 10 gives
                        // 5..10.
                        if (position < start) {
                            start = position
                        } else {
                            end = position
                        }
                    }
                }


                if (start != -1 && end != -1) {
                    // An end tapped before start is swapped here: start 5 then tap 3 gives end =
                    // 3, then 3..5.
                    if (start > end) {
                        val t = start
                        start = end
                        end = t
                    }
                    if (end - start > 1) {
                        // The endpoints are skipped, so a checkout-only busy end passes while any
                        // busy day inside the range clears the whole selection.
                        for (p in start + 1 until end) {
                            if (busyPositions.contains(p)) {
                                reset()
                                return
                            }
                        }
                    }
                }

                // Counts days inclusively, e.g. 5..8 gives 4; a single selected day gives 1.
                val days =
                    if (start == -1 && end == -1) 0 else if (start == -1 || end == -1) 1 else end - start + 1
                // start can land on a busy checkout-only day after start=end or a swap; such a
                // selection is dropped.
                if (start != -1 && dates[start].isBusy) {
                    reset()
                    return
                }
                // The listener gets null for each end that is unset.
                onBookingDaysChangeListener.onDaysChanged(days, if (start != -1) dates[start] else null,
                    if (end != -1) dates[end] else null)
                notifyDataSetChanged()
            }

        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.calendar_item_non_selected_booking, parent, false)
        return ViewHolder(view)
    }

    /**
     * dates must hold at least this many entries, because onBindViewHolder indexes dates by
     * position.
     */
    override fun getItemCount(): Int {
        return preferencesManager.filterCalendarPeriodDays
    }

    /**
     * Clears the selection, tells the listener that zero days are selected, and redraws every row.
     */
    fun reset() {
        start = -1
        end = -1
        onBookingDaysChangeListener.onDaysChanged(0, null, null)
        notifyDataSetChanged()
    }

    /**
     * A single selected day is returned as both dates, and no selection gives two empty strings.
     */
    fun getSelectedDates(): Pair<String, String> {
        return if (start != -1) Pair(
            getDate(dates[start].dateMillis!!, "yyyy-MM-dd'T'HH:mm:ss"),
            if (end != -1) getDate(
                dates[end].dateMillis!!,
                "yyyy-MM-dd'T'HH:mm:ss"
            )
            else getDate(
                dates[start].dateMillis!!, "yyyy-MM-dd'T'HH:mm:ss"
            )
        )
        else Pair("", "")
    }

    /**
     * Formats in the device's default time zone and locale, as a local time with no zone offset.
     */
    fun getDate(milliSeconds: Long, dateFormat: String): String {
        val formatter =
            SimpleDateFormat(dateFormat)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(milliSeconds)
        return formatter.format(calendar.time)
    }
}
