/*
 * Callback receiving the whole current list of selected places, not one change.
 */
package com.velberio.presentation.interfaces

import com.velberio.data.app.ApartmentAttributeApp

interface OnSelectedPlaceChangedListener {
    fun onSelectedPlaceChanged(selectedPlaces: ArrayList<ApartmentAttributeApp>)
}
