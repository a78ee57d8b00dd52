/*
 * Puts the mini open button back to idle, making it clickable with its original label after
 * OpenDoorMiniClickListener changed both.
 */
package com.velberio.presentation.fragment

import android.widget.Button

import com.velberio.R

class OpenDoorMiniRestore(private val listener: OpenDoorMiniClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
            isClickable = true
        }

        listener.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).apply {
            text = "Открыть дверь"
        }
    }

}
