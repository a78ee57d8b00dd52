package com.velberio.common

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.velberio.data.app.ApartmentApp

class ApartmentClusterItem(var latLng: LatLng) : ClusterItem {

    /**
     * Stays null until it is set, so callers must handle null.
     */
    var apartment: ApartmentApp? = null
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
}
