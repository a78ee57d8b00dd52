/*
 * Two apartment callbacks: one for a plain click, one for a marker click.
 */
package com.velberio.presentation.interfaces

import com.velberio.data.app.ApartmentApp

interface OnApartmentClickListener {
    fun onApartmentClick(apartment: ApartmentApp)

    fun onApartmentClickMarker(apartment: ApartmentApp)
}
