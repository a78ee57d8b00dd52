/*
 * Binds each booking-history entry to a row. It parses the server start and end timestamps into
 * Russian long-form dates and fills in the title, address, metro, price and walking times. It also
 * attaches a photo pager and a favorite checkbox. On every toggle the checkbox checks
 * PreferencesManager's moderation status: if it is not MODERATION_SUCCESS, the change is reverted
 * and notAuthorized runs; otherwise the item's flag is updated and onFavoriteClicked gets the
 * apartment id and new state. Metro icons load through loadImage, which tries Picasso's cache
 * before the network.
 */
package com.velberio.presentation.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.model.ApartmentHistory
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_apartment_history.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * addItems and the favorite listener both mutate items in place, so the list the caller passed in
 * changes too.
 */
class HistoryAdapter(
    var items: ArrayList<ApartmentHistory>,
    val callback: OnApartmentClickListener,
    val picasso: Picasso,
    val preferencesManager: PreferencesManager,
    val onFavoriteClicked: (id: Int, newState: Boolean) -> Unit,
    val notAuthorized: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The pattern has no zone, so timestamps are read in the device's default time zone. A
        // string that does not match makes parse throw ParseException, and the bind fails.
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val beginDate = serverDateFormat.parse(item.dateStart)!!.time
        val endDate = serverDateFormat.parse(item.dateEnd)!!.time

        // Produces the day, the full Russian month name and a four-digit year; the start and end
        // dates are then joined with a dash.
        val displayDateFormat = SimpleDateFormat("d MMMM yyyy", Locale("ru"))
        val beginDateString = displayDateFormat.format(Date(beginDate))
        val endDateString = displayDateFormat.format(Date(endDate))

        view.findViewById<TextView>(R.id.history_date_booking).text =
            "$beginDateString - $endDateString"
        view.title_apartment_tv.text = item.apartmentName.orEmpty()
        view.address_apartment_tv.text = item.street.orEmpty()

        // Only the first metro entry is shown. A null or empty list falls back to the def_metro
        // text and clears the icon, so a recycled row keeps no stale icon.
        if ((item.metroName) != null && (item.metroName!!.isNotEmpty())) {
            view.metro_tv.text = item.metroName?.get(0)?.name.orEmpty()
            val imageUrl = item.metroName?.get(0)?.icon.orEmpty()
            loadImage(imageUrl, view.metro_icon)
        } else {
            view.metro_tv.text = view.cost_tv.context.resources.getString(R.string.def_metro)
            view.metro_icon.setImageDrawable(null)
        }
        // A null price shows as 2000 followed by the night string. toInt truncates fractions, so
        // 1999.9 shows as 1999.
        view.cost_tv.text = "${(item.price ?: 2000.0).toInt()}"+"${view.cost_tv.context.resources.getString(R.string.night)}"
        // A null walking time falls back to 15, so the row reads "(15" plus the min string plus
        // ")".
        view.distance_to_metro_tv.text =
            "(${(item.distanceToMetro ?: 15.0).toInt()}" +
                    view.cost_tv.context.resources.getString(R.string.min) + ")"

        // Shown only for a positive value. Zero or null hides it, so a recycled row drops the
        // previous item's time.
        view.distance_to_metro_tv_public.gone()
        item.distanceToMetroPublic?.let {
            if (it > 0 ) {
                view.distance_to_metro_tv_public.visible()
                view.distance_to_metro_tv_public.text =
                    "(${it.toInt()}" +
                            view.cost_tv.context.resources.getString(R.string.min) + ")"
            }
        }

        //images
        val adapter = ApartmentPhotosPagerAdapter(
            context = view.context,
            items = item.images ?: ArrayList(),
            picasso = picasso
        ) {}
        // A new pager adapter is built on every bind, and its empty trailing lambda ignores photo
        // clicks.
        view.vp_apartment_photos.adapter = adapter

        //favorites
        view.favorite_chb.setOnCheckedChangeListener(null)
        // The old listener is removed first, so setting the bound state does not fire the previous
        // row's listener and report a toggle the user never made.
        view.favorite_chb.isChecked = item.isFavorite ?: false
        view.favorite_chb.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // only MODERATION_SUCCESS may change favorites; otherwise revert the check
                if (preferencesManager.moderationStatus != MODERATION_SUCCESS) {
                    // The listener is detached while reverting so the undo does not re-enter
                    // onCheckedChanged, then reattached as this same object.
                    view.favorite_chb.setOnCheckedChangeListener(null)
                    view.favorite_chb.isChecked = !isChecked
                    view.favorite_chb.setOnCheckedChangeListener(this)
                    notAuthorized()
                } else {
                    // Stores the new state in the list so a later rebind shows it; at bind time,
                    // item and items[position] are the same object.
                    items[position].isFavorite = isChecked
                    onFavoriteClicked(item.apartmentId,isChecked)
                }
            }

        })

        view.setOnClickListener {}
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_apartment_history,
            parent,
            false
        )
        return ViewHolder(view)
    }

    private fun loadImage(imageUrl: String, view: ImageView) {
        if (imageUrl.isEmpty())
            return

        // The first request uses NetworkPolicy.OFFLINE, so only cached copies are used. On a miss,
        // onError repeats the load with the default policy, which may use the network, and a
        // second failure is only logged.
        picasso
            .load(imageUrl)
            .fit()
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(view, object : Callback {
                override fun onSuccess() {}

                override fun onError() {
                    picasso
                        .load(imageUrl)
                        .fit()
                        .into(view, object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError() {
                                Log.v("Picasso", "Could not fetch image")
                            }
                        })
                }
            })
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clears and refills the existing list instead of replacing the reference, then redraws every
     * row because no finer change notification is sent.
     */
    fun addItems(items: ArrayList<ApartmentHistory>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
