/*
 * Shows apartment attributes as toggleable chips, each with a name and an optional remote icon.
 * The adapter keeps no selection state of its own: each item's isChecked flag holds it, bind draws
 * it, a tap flips it, and getSelected reads it back. After a tap every row is rebound and then the
 * listener is told, so a listener can call getSelected and see the new state. With a null
 * listener, rows still draw but taps change nothing.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.presentation.interfaces.OnFacilitiesChangedListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class MultiSelectFacilitiesAdapter(private val context: Context?, var all: ArrayList<ApartmentAttributeApp>,
                                   var listener: OnFacilitiesChangedListener?, var picasso: Picasso) : RecyclerView.Adapter<MultiSelectFacilitiesAdapter.MultiViewHolder>() {


    /**
     * The row is inflated without being attached to the parent, because RecyclerView adds it
     * itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MultiViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_facility_select, viewGroup, false)
        return MultiViewHolder(view)
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, position: Int) {
        val facility = all[position]
        multiViewHolder.bind(facility, position)
    }

    override fun getItemCount(): Int {
        return all.size
    }

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every path sets both background and text colour, and the icon is either loaded or
         * cleared. A recycled row still carries whatever the previous item put there.
         */
        fun bind(facility: ApartmentAttributeApp, position: Int) {
            val facilityTextView = itemView.findViewById<TextView>(R.id.facility_tv)
            facilityTextView.text = facility.name
            if (facility.isChecked) {
                facilityTextView.background = facilityTextView.context.getDrawable(R.drawable.round_corners_violet_gray_borders)
                facilityTextView.setTextColor(ContextCompat.getColor(facilityTextView.context, R.color.colorWhite))
            } else {
                facilityTextView.background = facilityTextView.context.getDrawable(R.drawable.round_corners_white_gray_borders)
                facilityTextView.setTextColor(ContextCompat.getColor(facilityTextView.context, R.color.colorBlack))
            }

            if (all[position].icon.isNotEmpty()) {
                // Try the cached icon first and load it from the network only if that fails
                picasso.load(all[position].icon)
                        .fit()
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(itemView.findViewById(R.id.facility_icon), object : Callback {
                            override fun onSuccess() {}

                            // The retry leaves out the OFFLINE policy, so Picasso may now fetch
                            // over the network. A second failure is only logged and leaves the
                            // image view as it is.
                            override fun onError() {
                                picasso.load(all[position].icon)
                                        .fit()
                                        .into(itemView.findViewById(R.id.facility_icon), object : Callback {
                                            override fun onSuccess() {

                                            }

                                            override fun onError() {
                                                Log.v("Picasso", "Could not fetch image")
                                            }
                                        })
                            }
                        })
            } else {
                // Clearing the drawable keeps a recycled row from showing another item's icon.
                itemView.findViewById<ImageView>(R.id.facility_icon).setImageDrawable(null)
            }


            itemView.findViewById<TextView>(R.id.facility_tv).setOnClickListener {
                if (listener != null) {
                    // The flag is flipped on the shared list item before the rebind, so both the
                    // redraw and the listener see the new value.
                    facility.isChecked = !facility.isChecked
                    notifyDataSetChanged()
                    listener!!.onFacilityChanged()
                }
            }

        }

    }

    /**
     * Builds a new list of the checked items in list order. For example, [A unchecked, B checked,
     * C checked] gives [B, C], and an empty or all-unchecked list gives an empty list.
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
