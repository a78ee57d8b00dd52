/*
 * Single callback for a rooms change, carrying no values at all.
 */
package com.velberio.presentation.interfaces

interface FilterDataChangedListener {

    fun onRoomsChanged()
}
