/*
 * Binds apartment records into list rows showing the name, address, first metro station with its
 * icon, nightly cost, travel minutes, a photo pager and a favorite checkbox. Each bind reads one
 * entry of items and forwards taps on the row or its photos to callback. A favorite toggle is
 * checked against preferencesManager.moderationStatus: it is either reverted followed by a
 * notAuthorized call, or written back into items and reported through onFavoriteClicked. Metro
 * icons go through loadImage, and addItems or clearItems swap the list contents and redraw every
 * row.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.app.ApartmentApp
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_apartment.view.*

class MainApartmentsAdapter(
    var items: ArrayList<ApartmentApp>,
    context: Context,
    picasso: Picasso,
    callback: OnApartmentClickListener,
    val preferencesManager: PreferencesManager,
    val onFavoriteClicked: (Int, Boolean) -> Unit,
    val notAuthorized: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val picasso: Picasso = picasso
    val context: Context = context
    val callback: OnApartmentClickListener = callback


    // Rows are recycled, so every field, background and listener is set again on each bind instead
    // of relying on what the reused view already holds.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        with(item) {
            view.title_apartment_tv.text = apartmentName ?: ""
            view.address_apartment_tv.text = fullAddress ?: ""

            // Only the first metro entry is shown. A null or empty list shows the default text and
            // clears the icon, so a recycled row cannot keep another apartment's icon.
            if (metroName?.isNotEmpty() == true) {
                view.metro_tv.text = metroName[0].name ?: ""
                val url = metroName[0].icon
                loadImage(url, view.metro_icon)
            } else {
                view.metro_tv.text = view.cost_tv.context.resources.getString(R.string.def_metro)
                view.metro_icon.setImageDrawable(null)
            }
            // toInt drops the fraction, so a cost of 1999.9 is shown as "1999" followed by the
            // night suffix.
            view.cost_tv.text = cost.toInt()
                .toString() + view.cost_tv.context.resources.getString(R.string.night)
            // Both branches set a background, so a recycled row never keeps the color of a
            // disabled or enabled item it showed before.
            if (item.disabled) {
                view.cost_tv.background =
                    ContextCompat.getDrawable(view.context, R.drawable.round_corners_gray_dark)
            } else {
                view.cost_tv.background =
                    ContextCompat.getDrawable(view.context, R.drawable.round_corners_violet)
            }
            // The minutes are truncated as well, so 12.7 is shown as "(12" plus the minute string
            // and ")".
            view.distance_to_metro_tv.text = "(${distanceToMetro.toInt()}" + view.cost_tv.context.resources.getString(
                R.string.min
            ) + ")"
            // The public-transport time appears only when it is above zero; zero or a negative
            // value removes the view from layout.
            if (item.distanceToMetroPublic > 0) {
                view.distance_to_metro_tv_public.visible()
                view.distance_to_metro_tv_public.text =
                    "(${item.distanceToMetroPublic.toInt()}" + view.cost_tv.context.resources.getString(
                        R.string.min
                    ) + ")"
            } else view.distance_to_metro_tv_public.gone()

            // A fresh pager adapter is built on every bind, and its lambda routes photo taps to
            // the same click callback as the row.
            view.vp_apartment_photos.adapter = ApartmentPhotosPagerAdapter(
                view.context,
                item.images,
                picasso,
                { callback.onApartmentClick(item) }
            )

            view.vp_apartment_photos.setOnClickListener {
                callback.onApartmentClick(item)
            }

            view.setOnClickListener {
                callback.onApartmentClick(item)
            }

            // Detaching the listener first stops the programmatic isChecked change from reporting
            // a favorite toggle while binding.
            view.favorite_chb.setOnCheckedChangeListener(null)
            view.favorite_chb.isChecked = item.isFavorite

            // An object is used rather than a lambda so that the listener can reattach itself
            // through this after the revert.
            view.favorite_chb.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Unauthorized users get the box reverted without re-triggering this listener
                    if (preferencesManager.moderationStatus != MODERATION_SUCCESS) {
                        view.favorite_chb.setOnCheckedChangeListener(null)
                        view.favorite_chb.isChecked = !isChecked
                        view.favorite_chb.setOnCheckedChangeListener(this)
                        notAuthorized()
                    } else {
                        // Updating the stored item keeps the checkbox state when the row is bound
                        // again later.
                        items[position].isFavorite = isChecked
                        onFavoriteClicked(item.id, isChecked)
                    }
                }
            })
        }
    }

    // An empty URL loads nothing. If the offline load fails, the second request runs without a
    // network policy, and a failure there is only logged.
    private fun loadImage(imageUrl: String, view: ImageView) {
        if (imageUrl.isEmpty()) return
        // Try the cache first, fall back to the network on failure
        picasso.load(imageUrl)
            .fit()
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(view, object : Callback {
                override fun onSuccess() {}

                override fun onError() {
                    picasso.load(imageUrl)
                        .fit()
                        .into(view, object : Callback {
                            override fun onSuccess() {}

                            override fun onError() {
                                Log.v("Picasso", "Could not fetch image")
                            }
                        })
                }
            })
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_apartment, parent, false)
        )

    class ViewHolder(view: android.view.View) :
        RecyclerView.ViewHolder(view) {
        var view: android.view.View = view
    }

    // This replaces the current contents rather than appending to them, and then redraws the whole
    // list.
    fun addItems(items: ArrayList<ApartmentApp>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
