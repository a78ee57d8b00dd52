/*
 * Failure callback for the mini open button. On the UI thread it unblocks the button and resets
 * its label. It then shows the Bluetooth dialog anchored to the mini open container rather than
 * the full-size one.
 */
package com.velberio.presentation.fragment

import android.widget.Button
import android.widget.RelativeLayout

import com.velberio.R

class OpenDoorMiniFailure(private val listener: OpenDoorMiniClickListener) : () -> Unit {
    override fun invoke() {
        // Posting to the UI thread allows a call from a background lock thread.
        listener.fragment.activity!!.runOnUiThread {
            listener.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
                isClickable = true
            }

            listener.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
                text = "Открыть дверь"
            }

            listener.fragment.showBluetoothDialog(
                    "Не удалось найти ни одного замка доступного для открытия",
                    listener.fragment.view!!.findViewById<RelativeLayout>(R.id.open_door_container_mini))
        }
    }
}
