/*
 * Forwards a checkbox change to the hosting MapsActivity, which marks the apartment given at
 * construction as a favorite or removes it by id. The cast fails if another activity hosts the
 * fragment.
 */
package com.velberio.presentation.fragment

import android.widget.CompoundButton
import com.velberio.data.app.ApartmentApp
import com.velberio.presentation.activity.MapsActivity

internal class FavoriteCheckListener(private val apartment: ApartmentApp, private val fragment: ApartmentBookingFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        (fragment.activity as MapsActivity).setFavorite(apartment.id, isChecked)

    }
}
