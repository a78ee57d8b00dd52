/*
 * Callback asking for one given ApartmentAttributeApp place to be removed.
 */
package com.velberio.presentation.interfaces

import com.velberio.data.app.ApartmentAttributeApp

interface OnSelectedPlaceClickListener {
    fun onRemovePlaceClicked(place: ApartmentAttributeApp)
}
