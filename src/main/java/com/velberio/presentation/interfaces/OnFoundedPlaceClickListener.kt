/*
 * Callback that passes on one clicked ApartmentAttributeApp place.
 */
package com.velberio.presentation.interfaces

import com.velberio.data.app.ApartmentAttributeApp

interface OnFoundedPlaceClickListener {
    fun onFoundedPlaceClicked(place: ApartmentAttributeApp)
}
