package com.velberio.common

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.velberio.data.app.ApartmentApp

class ApartmentClusterItem(var latLng: LatLng) : ClusterItem {

    /**
     * Stays null until setApartment is called, so callers must handle null.
     */
    private var apartment: ApartmentApp? = null
    override fun getSnippet(): String = ""
    override fun getTitle(): String = ""

    /**
     * Display state kept with the item; the clustering library does not read it.
     */
    var selected = false
    var highlighted = false

    override fun getPosition(): LatLng {
        return latLng
    }

    fun setApartment(apartment: ApartmentApp) {
        this.apartment = apartment
    }

    fun getApartment(): ApartmentApp? {
        return apartment
    }
}
