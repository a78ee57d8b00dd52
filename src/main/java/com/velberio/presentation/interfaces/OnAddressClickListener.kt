/*
 * Callback passing the coordinates of a clicked address as a LatLng.
 */
package com.velberio.presentation.interfaces

import com.google.android.gms.maps.model.LatLng

interface OnAddressClickListener {
    fun onAddressClick(coordinates: LatLng)
}
