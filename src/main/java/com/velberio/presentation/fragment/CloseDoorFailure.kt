/*
 * Failure callback for the full-size close button. On the UI thread it unblocks the button,
 * restores its idle label and shows a Bluetooth dialog over the close-door container. This
 * requires both the activity and the fragment's view to still exist.
 */
package com.velberio.presentation.fragment

import android.widget.Button
import android.widget.RelativeLayout

import com.velberio.R

class CloseDoorFailure(private val listener: CloseDoorClickListener) : () -> Unit {
    override fun invoke() {
        // Going through runOnUiThread lets the lock code call this from any thread.
        listener.fragment.activity!!.runOnUiThread {
            listener.fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
                isClickable = true
            }

            listener.fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
                text = "Закрыть дверь"
            }

            listener.fragment.showBluetoothDialog(
                "Не удалось найти ни одного замка доступного для закрытия",
                listener.fragment.view!!.findViewById<RelativeLayout>(R.id.close_door_container))
        }
    }
}
