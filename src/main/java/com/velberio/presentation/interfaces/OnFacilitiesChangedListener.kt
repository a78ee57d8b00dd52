/*
 * Single no-argument callback; it does not say which facility changed.
 */
package com.velberio.presentation.interfaces

interface OnFacilitiesChangedListener {

    fun onFacilityChanged()
}
