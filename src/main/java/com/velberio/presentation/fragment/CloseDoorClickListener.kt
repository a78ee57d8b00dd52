/*
 * Handles a tap on the full-size close button. It shows the in-progress label and blocks clicks,
 * then asks the hosting MapsActivity to close the lock with a restore callback and a failure
 * callback.
 */
package com.velberio.presentation.fragment

import android.view.View
import android.widget.Button

import com.velberio.R
import com.velberio.presentation.activity.MapsActivity

/**
 * fragment is public so CloseDoorRestore and CloseDoorFailure can reach its views; the host
 * activity must be a MapsActivity or the cast fails.
 */
class CloseDoorClickListener(val fragment: ApartmentBookingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
            text = "Закрывается"
        }

        // Blocking clicks stops repeated taps from starting a second close while one runs; the
        // callbacks unblock it.
        fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
            isClickable = false
        }

        (fragment.activity as MapsActivity).closeTTLlock(
            CloseDoorRestore(this@CloseDoorClickListener),
            CloseDoorFailure(this@CloseDoorClickListener)
        )
    }

}
