/*
 * A click listener that asks the hosting MapsActivity to open the prolongation dialog for the
 * apartment given at construction. The clicked view is ignored.
 */
package com.velberio.presentation.fragment

import android.view.View
import com.velberio.data.app.ApartmentApp
import com.velberio.presentation.activity.MapsActivity

internal class OpenProlongationListener(private val apartment: ApartmentApp, private val fragment: ApartmentBookingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        (fragment.activity as MapsActivity).openDialogProlongationReservation(apartment)

    }
}
