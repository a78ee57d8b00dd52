/*
 * Binds favorite apartments into cards that show a photo pager, metro line, price, travel times
 * and a favorite checkbox. onBindViewHolder fills every text field with a fallback for null data
 * and loads the metro icon through loadImage. It also gives each card its own
 * ApartmentPhotosPagerAdapter. A checkbox change is stored in items and reported through
 * onFavoriteClicked only when preferencesManager holds MODERATION_SUCCESS. In any other state the
 * box is set back and notAuthorized is called. addItems swaps in a whole new list and redraws.
 */
package com.velberio.presentation.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.model.ApartmentFavorite
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_apartment_favorite.view.*

class FavoriteAdapter(
    var items: ArrayList<ApartmentFavorite>,
    val picasso: Picasso,
    val preferencesManager: PreferencesManager,
    val onFavoriteClicked: (Int, Boolean) -> Unit,
    val notAuthorized: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_apartment_favorite,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.title_apartment_tv.text = item.apartmentName ?: ""
        holder.itemView.address_apartment_tv.text = item.address ?: ""
        // Both branches set the label and the icon, so a reused holder never shows the previous
        // apartment's metro. With no metro, the label falls back to R.string.def_metro and the
        // icon is cleared.
        if (item.metroName != null) {
            holder.itemView.metro_tv.text = item.metroName!!.name ?: ""
            loadImage(item.metroName!!.icon ?: "", holder.itemView.metro_icon)
        } else {
            holder.itemView.metro_tv.text =
                holder.itemView.cost_tv.context.resources.getString(R.string.def_metro)
            holder.itemView.metro_icon.setImageDrawable(null)
        }


        // A null price shows as 2000. toInt truncates, so 1499.9 becomes "1499", followed by the
        // R.string.night text.
        holder.itemView.cost_tv.text = "${(item.price ?: 2000.0).toInt()}" +
                holder.itemView.cost_tv.context.resources.getString(R.string.night)

        // A null walking time shows as 15. So 7.8 produces "(7" plus the R.string.min text plus
        // ")".
        holder.itemView.distance_to_metro_tv.text = "(${(item.distanceToMetro ?: 15.0).toInt()}" +
                holder.itemView.cost_tv.context.resources.getString(R.string.min) + ")"

        // The public-transport time is shown only when it is above zero. Null or 0 hides it, so a
        // reused holder drops the previous apartment's time.
        if (item.distanceToMetroPublic != null && item.distanceToMetroPublic!! > 0) {
            holder.itemView.distance_to_metro_tv_public.visible()
            holder.itemView.distance_to_metro_tv_public.text =
                "(${item.distanceToMetroPublic!!.toInt()}" +
                        holder.itemView.cost_tv.context.resources.getString(R.string.min) + ")"
        } else holder.itemView.distance_to_metro_tv_public.gone()

        // A null images list becomes an empty one, so the pager always gets an adapter. The
        // trailing lambda passed here does nothing.
        val adapter = ApartmentPhotosPagerAdapter(
            holder.itemView.context,
            item.images ?: arrayListOf(),
            picasso
        ) {}
        holder.itemView.vp_apartment_photos.adapter = adapter
        // The listener is removed before isChecked is set, so binding a reused holder does not
        // fire the callback.
        holder.itemView.checkbox_favorite.setOnCheckedChangeListener(null)
        holder.itemView.checkbox_favorite.isChecked = item.isFavorite
        holder.itemView.checkbox_favorite.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only users with MODERATION_SUCCESS may change favorites; otherwise the check is reverted
                if (preferencesManager.moderationStatus == MODERATION_SUCCESS) {
                    // Writing the state into items means a later rebind of this position shows the
                    // new check state. The apartmentId is taken from the item captured at bind
                    // time.
                    items[position].isFavorite = isChecked
                    onFavoriteClicked(item.apartmentId, isChecked)
                } else {
                    // The listener is detached while the box is reverted and then re-attached as
                    // this. Without that, the revert would call onCheckedChanged again and flip
                    // the box back.
                    holder.itemView.checkbox_favorite.setOnCheckedChangeListener(null)
                    holder.itemView.checkbox_favorite.isChecked = !isChecked
                    holder.itemView.checkbox_favorite.setOnCheckedChangeListener(this)
                    notAuthorized()
                }
            }
        })
    }

    // An empty URL clears the view and returns. Otherwise the image is tried from cache only
    // first, then from the network, and a second failure is only logged.
    private fun loadImage(imageUrl: String, view: ImageView) {
        if (imageUrl.isEmpty()) {
            view.setImageDrawable(null)
            return
        }
        // fit() scales the image to the ImageView's measured size and waits for layout if needed.
        // The callback chain below retries once without the offline policy.
        picasso.load(imageUrl).fit()
            .networkPolicy(
                NetworkPolicy.OFFLINE
            ).into(view, object : Callback {
                override fun onSuccess() {
                }

                override fun onError() {
                    picasso.load(imageUrl).fit()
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


    // Clears and refills the same ArrayList, then redraws every card. Favorite states set through
    // the checkbox are replaced by the new items.
    fun addItems(items: ArrayList<ApartmentFavorite>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)

}
