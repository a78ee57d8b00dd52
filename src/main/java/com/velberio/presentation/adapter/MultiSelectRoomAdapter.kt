/*
 * Shows room options as selectable chips: the first chip sizes to its text and the rest are fixed
 * squares. Each item's isChecked flag is the selection state. bind styles the chip from it, and a
 * tap flips it, rebinds all rows and calls onRoomsChanged. getSelected returns the checked items
 * in list order.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.presentation.interfaces.FilterDataChangedListener
import com.mironex.common.dpToPx

class MultiSelectRoomAdapter(private val context: Context?, var all: ArrayList<ApartmentAttributeApp>,
        var callback: FilterDataChangedListener) : RecyclerView.Adapter<MultiSelectRoomAdapter.MultiViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MultiViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_room, viewGroup, false)
        return MultiViewHolder(view)
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, position: Int) {
        val room = all[position]
        multiViewHolder.bind(room, position)
    }

    override fun getItemCount(): Int {
        return all.size
    }

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Reading room_tv's layout params as FrameLayout.LayoutParams needs its parent in
         * item_room to be a FrameLayout, or the cast throws.
         */
        fun bind(room: ApartmentAttributeApp, position: Int) {
            val roomTextView = itemView.findViewById<TextView>(R.id.room_tv)
            roomTextView.text = room.name
            if (room.isChecked) {
                roomTextView.background = roomTextView.context.getDrawable(R.drawable.round_corners_violet_gray_borders)
                roomTextView.setTextColor(ContextCompat.getColor(roomTextView.context, R.color.colorWhite))
            } else {
                roomTextView.background = roomTextView.context.getDrawable(R.drawable.round_corners_white_gray_borders)
                roomTextView.setTextColor(ContextCompat.getColor(roomTextView.context, R.color.colorBlack))
            }
            // The first item wraps its content, the others are fixed 48dp squares
            val layoutParams = roomTextView.layoutParams as FrameLayout.LayoutParams
            // Both branches are needed because rows are recycled. A view first bound at position 0
            // would keep wrap-content at a later position unless this branch overwrites it.
            if (position != 0) {
                // The 48 dp size is converted to pixels for the current screen, and toInt drops
                // any fraction.
                layoutParams.height = dpToPx(48f, roomTextView.context).toInt()
                layoutParams.width = dpToPx(48f, roomTextView.context).toInt()
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            itemView.findViewById<TextView>(R.id.room_tv).setOnClickListener {
                run {
                    // Flipping before notifyDataSetChanged lets the rebind draw the new state.
                    // onRoomsChanged runs last, so a callback that calls getSelected already sees
                    // it.
                    room.isChecked = !room.isChecked
                    notifyDataSetChanged()
                    callback.onRoomsChanged()
                }
            }

        }
    }

    /**
     * Walks all by index and copies out the checked items. With no checked rooms it returns an
     * empty list, never null.
     */
    fun getSelected(): ArrayList<ApartmentAttributeApp> {
        val selected = ArrayList<ApartmentAttributeApp>()
        for (i in all.indices) {
            if (all[i].isChecked) {
                selected.add(all[i])
            }
        }
        return selected
    }

}
