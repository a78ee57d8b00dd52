/*
 * Shows reservations as numbered icons in a RecyclerView, with one item highlighted as selected.
 * The selection lives in each item's isSelected flag, so the list itself is the shared state. The
 * constructor marks the first selected item. A tap reports the reservation to reservationClicked,
 * then moves the flag to that row and redraws the whole list.
 */
package com.velberio.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.data.app.ReservationApp
import kotlinx.android.synthetic.main.item_reservation.view.*

class ReservationsAdapter (
    var all: ArrayList<ReservationApp>,
    var lastSelectedId: Int,
    var reservationClicked: (reservation: ReservationApp) -> Unit
) : RecyclerView.Adapter<ReservationsAdapter.ReservationViewHolder> () {
    // Marks the item whose id equals lastSelectedId, or the first item when none matches. all must
    // not be empty, since all[0] is read. With ids 5, 7, 9 and lastSelectedId 7, the second item
    // is marked.
    init {
        var selectedReservation = all[0]
        for (i in 0 until all.size) {
            if (all[i].id == lastSelectedId) {
                selectedReservation = all[i]
            }
        }
        selectedReservation.isSelected = true
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReservationViewHolder {
        return ReservationViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_reservation,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(reservationViewHolder: ReservationViewHolder, position: Int) {
        val currentItem = all[position]
        reservationViewHolder.bind(currentItem, position)
    }

    override fun getItemCount() = all.size

    // Returns the last index whose flag is set, or 0 when none is set.
    fun getSelectedPosition(): Int {
        var position = 0
        for (i in 0 until all.size) {
            if (all[i].isSelected) position = i
        }
        return position
    }

    // Clears every flag and redraws, leaving no row highlighted.
    fun unselectAll() {
        all.map {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    inner class ReservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(reservation: ReservationApp, position: Int) {
            itemView.apply {
                if (reservation.isSelected) {
                    reservation_icon.setImageResource(R.drawable.ic_reservation_selected)
                    reservation_number.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                } else {
                    reservation_icon.setImageResource(R.drawable.ic_reservation_non_selected)
                    reservation_number.setTextColor(ContextCompat.getColor(context, R.color.colorViolet))
                }
                // Numbers are 1-based, so position 0 shows "1".
                reservation_number.text = (position + 1).toString()
                reservation_item.setOnClickListener {
                    reservationClicked(reservation)
                    // The callback runs before the flags change. Then only the tapped row keeps
                    // isSelected, matched by the position captured when this row was bound.
                    for (i in 0 until all.size) all[i].isSelected = i==position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
