/*
 * Lists apartment facilities as rows that each show a name and an icon loaded through Picasso. The
 * adapter holds the facility list and the Picasso instance; onBindViewHolder passes each item to
 * the view holder's bind, which sets the name and starts the icon load.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.presentation.interfaces.OnFacilitiesChangedListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class FacilitiesAdapter(
    private val context: Context?,
    var all: ArrayList<ApartmentAttributeApp>,
    val picasso: Picasso,
    var listener: OnFacilitiesChangedListener?
) :
    RecyclerView.Adapter<FacilitiesAdapter.MultiViewHolder>() {

    /**
     * Declared inner so that bind can reach the adapter's picasso field.
     */
    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(facility: ApartmentAttributeApp, position: Int) = with(itemView) {
            findViewById<TextView>(R.id.facility_tv).text=facility.name

            // When icon is empty, no load is started for this row and its icon is cleared.
            if (facility.icon.length > 0) {
                // First load reads only Picasso's local caches because of NetworkPolicy.OFFLINE;
                // fit() waits for the ImageView's measured size and scales the image to it.
                picasso.load(facility.icon).fit().networkPolicy(NetworkPolicy.OFFLINE)
                    .into(findViewById(R.id.icon_facility), object : Callback {
                        override fun onSuccess() {}
                        // On a cache miss or other error, a second load uses the default policy,
                        // which may fetch from the network; if that also fails, only a verbose log
                        // line is written.
                        override fun onError() {
                            picasso.load(facility.icon).fit()
                                .into(
                                    findViewById<ImageView>(R.id.icon_facility),
                                    object : Callback {
                                        override fun onSuccess() {}
                                        override fun onError() {
                                            Log.v("Picasso", "Could not fetch image")
                                        }
                                    })
                        }
                    })
            } else findViewById<ImageView>(R.id.icon_facility).setImageDrawable(null)
        }
    }

    /**
     * Inflates with the adapter's own context; attachToRoot is false because RecyclerView attaches
     * the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MultiViewHolder {
        return MultiViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_facility, viewGroup, false)
        )
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, position: Int) {
        multiViewHolder.bind(all[position], position)
    }

    /**
     * Row count follows all, so the adapter must be notified whenever that list is replaced or
     * changed.
     */
    override fun getItemCount(): Int {
        return all.size
    }

}
