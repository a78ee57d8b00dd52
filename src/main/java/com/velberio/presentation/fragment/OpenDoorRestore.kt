/*
 * Puts the full-size open button back to idle, making it clickable with its original label after
 * OpenDoorClickListener changed both.
 */
package com.velberio.presentation.fragment

import android.widget.Button

import com.velberio.R

class OpenDoorRestore(private val listener: OpenDoorClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.view!!.findViewById<Button>(R.id.open_door_button).apply {
            isClickable = true
        }

        listener.fragment.view!!.findViewById<Button>(R.id.open_door_button).apply {
            text = "Открыть дверь"
        }
    }

}
