/*
 * Handles a tap on the full-size open button. It shows the in-progress label and blocks clicks,
 * then asks MapsActivity to open the lock, passing OpenDoorRestore and OpenDoorFailure as
 * callbacks.
 */
package com.velberio.presentation.fragment

import android.view.View
import android.widget.Button

import com.velberio.R
import com.velberio.presentation.activity.MapsActivity

/**
 * fragment is public so both callbacks can reach its views; the host activity must be a
 * MapsActivity.
 */
class OpenDoorClickListener(val fragment: ApartmentBookingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.view!!.findViewById<Button>(R.id.open_door_button).apply {
            text = "Открывается"
        }

        // Blocking clicks prevents overlapping open requests until a callback unblocks it.
        fragment.view!!.findViewById<Button>(R.id.open_door_button).apply {
            isClickable = false
        }

        (fragment.activity as MapsActivity).openTTLlock(
            OpenDoorRestore(this@OpenDoorClickListener),
            OpenDoorFailure(this@OpenDoorClickListener)
        )
    }

}
