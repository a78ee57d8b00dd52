/*
 * Consumes every touch event by returning true for each one.
 */
package com.velberio.presentation.activity

import android.view.MotionEvent
import android.view.View

object TouchBlockerSecond : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
