package com.velberio.presentation.fragment

import android.widget.Button

import com.velberio.R

/**
 * Puts the full-size close button back to idle, making it clickable with its original label after
 * CloseDoorClickListener changed both.
 */
class CloseDoorRestore(private val listener: CloseDoorClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
            isClickable = true
        }

        listener.fragment.view!!.findViewById<Button>(R.id.close_door_button).apply {
            text = "Закрыть дверь"
        }
    }

}
