/*
 * Handles a tap on the mini close button, using the same steps as CloseDoorClickListener but on
 * the mini views. It shows the in-progress label and blocks clicks, then hands
 * CloseDoorMiniRestore and CloseDoorMiniFailure to MapsActivity.closeTTLlock.
 */
package com.velberio.presentation.fragment

import android.view.View
import android.widget.Button

import com.velberio.R
import com.velberio.presentation.activity.MapsActivity

class CloseDoorMiniClickListener(val fragment: ApartmentBookingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.view!!.findViewById<Button>(R.id.close_door_button_mini).apply {
            text = "Закрывается"
        }

        // The button stays unclickable until one of the two callbacks runs.
        fragment.view!!.findViewById<Button>(R.id.close_door_button_mini).apply {
            isClickable = false
        }

        (fragment.activity as MapsActivity).closeTTLlock(
            CloseDoorMiniRestore(this@CloseDoorMiniClickListener),
            CloseDoorMiniFailure(this@CloseDoorMiniClickListener)
        )
    }

}
