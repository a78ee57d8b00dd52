/*
 * Handles a tap on the mini open button in the same way as OpenDoorClickListener but on the mini
 * views. It shows the in-progress label and blocks clicks, then passes OpenDoorMiniRestore and
 * OpenDoorMiniFailure to MapsActivity.openTTLlock.
 */
package com.velberio.presentation.fragment

import android.view.View
import android.widget.Button

import com.velberio.R
import com.velberio.presentation.activity.MapsActivity

class OpenDoorMiniClickListener(val fragment: ApartmentBookingFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
            text = "Открывается"
        }

        // The button stays unclickable until one of the two callbacks runs.
        fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
            isClickable = false
        }

        (fragment.activity as MapsActivity).openTTLlock(
                OpenDoorMiniRestore(this@OpenDoorMiniClickListener),
                OpenDoorMiniFailure(this@OpenDoorMiniClickListener)
        )
    }

}
