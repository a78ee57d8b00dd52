/*
 * Lists found places as tappable address rows, marking checked ones with a violet text colour and
 * a checked pin icon. Selection lives in the isChecked flag of each item in all. A tap flips it,
 * passes the item to the listener, then rebinds every row. updateItems refills the same list
 * object in place, and getSelected collects the checked items in list order.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.presentation.interfaces.OnFoundedPlaceClickListener
import com.squareup.picasso.Picasso

class MultiSelectPlacesAdapter(private val context: Context?, var all: ArrayList<ApartmentAttributeApp>,
                               var listener: OnFoundedPlaceClickListener, var picasso: Picasso) : RecyclerView.Adapter<MultiSelectPlacesAdapter.MultiViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MultiViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_address_search, viewGroup, false)
        return MultiViewHolder(view)
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, position: Int) {
        val place = all[position]
        multiViewHolder.bind(place, position)
    }

    override fun getItemCount(): Int {
        return all.size
    }

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both states set the text colour and the icon, because a recycled row would otherwise
         * keep the previous item's styling.
         */
        fun bind(place: ApartmentAttributeApp, position: Int) {
            itemView.findViewById<TextView>(R.id.address_tv).text = place.name
            if (place.isChecked) {
                itemView.findViewById<TextView>(R.id.address_tv).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorVioletLight))
                itemView.findViewById<ImageView>(R.id.ic_place).setImageResource(R.drawable.ic_place_checked)
            } else {
                itemView.findViewById<TextView>(R.id.address_tv).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
                itemView.findViewById<ImageView>(R.id.ic_place).setImageResource(R.drawable.ic_place_non_checked)
            }

            itemView.findViewById<LinearLayout>(R.id.item_address_root).setOnClickListener {
                // The listener runs after the flag flips but before notifyDataSetChanged. It sees
                // the new isChecked value while the rows still show the old one.
                place.isChecked = !place.isChecked
                listener.onFoundedPlaceClicked(place)
                notifyDataSetChanged()
            }

        }

    }

    fun getSelected(): java.util.ArrayList<ApartmentAttributeApp> {
        val selected = java.util.ArrayList<ApartmentAttributeApp>()
        for (i in all.indices) {
            if (all[i].isChecked) {
                selected.add(all[i])
            }
        }
        return selected
    }

    /**
     * Clears the list and then copies into it, so the list passed to the constructor changes too.
     * Passing all itself leaves it empty, because it is cleared before anything is copied.
     */
    fun updateItems(places: java.util.ArrayList<ApartmentAttributeApp>) {
        all.clear()
        all.addAll(places)
        notifyDataSetChanged()
    }

}
