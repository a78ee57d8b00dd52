/*
 * An action that makes the mini open-door button clickable again and restores its label, reaching
 * the fragment through the outer click listener.
 */
package com.velberio.presentation.fragment

import android.widget.Button
import com.velberio.R

internal class SetStateNotActivatedAction(private val outer: OpenDoorMiniClickListener) : Function0<Unit> {
    override fun invoke() {
        outer.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).isClickable = true
        outer.fragment.view!!.findViewById<Button>(R.id.open_door_button_mini).text =
            "Открыть дверь"
    }
}
