/*
 * Puts the mini close button back to idle, making it clickable with its original label after
 * CloseDoorMiniClickListener changed both.
 */
package com.velberio.presentation.fragment

import android.widget.Button

import com.velberio.R

class CloseDoorMiniRestore(private val listener: CloseDoorMiniClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.view!!.findViewById<Button>(R.id.close_door_button_mini).apply {
            isClickable = true
        }

        listener.fragment.view!!.findViewById<Button>(R.id.close_door_button_mini).apply {
            text = "Закрыть дверь"
        }
    }

}
