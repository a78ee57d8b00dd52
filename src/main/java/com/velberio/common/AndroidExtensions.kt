/*
 * Small helpers for views and text: visibility toggles, a null-safe email check, a tap handler for
 * a TextView's right drawable, and a parse that gives an Int or keeps the String.
 */
package com.velberio.common

import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}
fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

fun CharSequence?.isValidEmail() = !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

inline fun TextView.onRightDrawableClicked(crossinline onClicked: (TextView) -> Unit) {
    this.setOnTouchListener { v, event ->
        var hasConsumed = false
        if (v is TextView) {
            // A touch counts as on the right drawable when x lies in the rightmost
            // totalPaddingRight pixels, e.g. width 300 and padding 48 give x ≥ 252. Every event in
            // that strip is consumed, but the callback runs only on ACTION_UP.
            if (event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    onClicked(this)
                }
                hasConsumed = true
            }
        }
        hasConsumed
    }
}

/**
 * "42" returns the Int 42, while "4a" or "" returns the original String, so callers must check the
 * runtime type.
 */
fun String.intOrString(): Any {
    return this.toIntOrNull() ?: this
}
