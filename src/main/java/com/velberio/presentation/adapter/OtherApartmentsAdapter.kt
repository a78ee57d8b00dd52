/*
 * Binds light apartment records to cards that show the name, address, nightly cost, a photo pager
 * and a favorite checkbox. Tapping the card or a photo turns the record into a mostly empty
 * ApartmentApp and passes it to the optional callback. A favorite toggle counts only when the
 * stored moderation status equals MODERATION_SUCCESS. In that case it updates the held item and
 * reports the id and the new state through onFavoriteClicked. Otherwise it flips the box back and
 * calls notAuthorized.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.app.MetroStationApp
import com.velberio.data.converters.ApartmentConverter
import com.velberio.data.model.ApartmentLight
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_apartment_other.view.*

class OtherApartmentsAdapter(var items: ArrayList<ApartmentLight>, val context: Context, val picasso: Picasso, val callback: OnApartmentClickListener?, val preferencesManager: PreferencesManager, val onFavoriteClicked: (Int, Boolean) -> Unit, val notAuthorized: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val apartment = items[position]
        holder.itemView.apply {
            this.title_apartment_tv.text = apartment.apartmentName ?: ""
            this.address_apartment_tv.text = apartment.fullAddress ?: ""
            // Photo URLs are copied without their null entries, and a null images list gives an
            // empty pager.
            val photos = ArrayList<String>().apply {
                apartment.images?.let { images ->
                    images.forEach {
                        it?.let { image ->
                            this.add(image)
                        }
                    }
                }
            }
            // The cost is truncated, not rounded, before the night suffix is added, so 1499.9
            // shows as 1499. A null cost shows as 0.
            val cost = (apartment.cost ?: 0.0).toInt().toString() + context.resources.getString(R.string.night)

            this.cost_other.text = cost

            // A new photo adapter is built on every bind, so a recycled card never keeps the
            // previous apartment's photos.
            val adapter = ApartmentPhotosPagerAdapter(this.context, photos, picasso) {
                callback?.onApartmentClick(createApartmentApp(apartment))

            }

            vp_apartment_photos.adapter = adapter


            this.setOnClickListener {
                callback?.onApartmentClick(createApartmentApp(apartment))


            }

            // The old listener is removed before isChecked is set, so restoring a recycled row's
            // state does not fire it as a user toggle.
            this.favorite_chb.setOnCheckedChangeListener(null)
            this.favorite_chb.isChecked = apartment.isFavorite ?: false
            this.favorite_chb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    // Any moderation status other than MODERATION_SUCCESS undoes the toggle and calls notAuthorized
                    // instead.
                    if (preferencesManager.moderationStatus != MODERATION_SUCCESS) {

                        // Revert the toggle without re-triggering this listener
                        this@apply.favorite_chb.setOnCheckedChangeListener(null)
                        // The box goes back to the opposite of the new value, and attaching the
                        // same listener again keeps later taps working.
                        this@apply.favorite_chb.isChecked = !isChecked
                        this@apply.favorite_chb.setOnCheckedChangeListener(this)

                        notAuthorized.invoke()

                    } else {

                        // The new state is written to the held item so the checkbox shows it again
                        // when the row is rebound. A missing id is reported as -1.
                        items[position].isFavorite = isChecked
                        onFavoriteClicked(apartment.id?.toInt() ?: -1, isChecked)
                    }

                }
            })

        }
    }

    // Only the id, name, description, address, street and coordinates come from the record. Every
    // other argument is zero, an empty string, false, -1 or an empty list, so the receiver gets no
    // images, metro distances or attributes. Here a missing id becomes 0, not the -1 used for
    // favorites.
    private fun createApartmentApp(apartment: ApartmentLight): ApartmentApp {

        val id = apartment.id?.toInt() ?: 0
        val title = apartment.apartmentName ?: ""
        val describe = apartment.describe ?: ""
        val address = apartment.fullAddress ?: ""
        val street = apartment.street ?: ""
        val coordinates = ApartmentConverter.convertCoordinates(apartment.coordinates)
        val listSpecials = ArrayList<ApartmentAttributeApp>()
        val emptyWorks = getEmptyAttributeApp()
        val emptySale = getEmptyAttributeApp()
        val distances = ArrayList<MetroStationApp>()
        val bathrooms = ArrayList<ApartmentAttributeApp>()
        val emptyHasWashingMachines = getEmptyAttributeApp()
        val emptyHasClothesDryer = getEmptyAttributeApp()
        val images = ArrayList<String>()
        return ApartmentApp(id, describe, street, 0, 0, 0, 0, "", "", "", coordinates, 0, address, 0.0, 0.0, 0.0, 0.0, 0.0, distances, images, title, bathrooms, emptyHasClothesDryer, emptyWorks, emptySale, emptyHasWashingMachines, "", listSpecials, "", "", "", "", -1, 0, false, "", "", "", "", "", "", false, "", "")
    }

    // Each call returns a new placeholder attribute with a zero id, empty strings and a false
    // flag.
    private fun getEmptyAttributeApp() = ApartmentAttributeApp(0, "", "", "", 0, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_apartment_other, parent, false))
    }

    override fun getItemCount(): Int = items.size

    fun addItems(items: ArrayList<ApartmentLight>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
