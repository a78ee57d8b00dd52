/*
 * Converts dp to screen pixels and hides the soft keyboard, each as a plain function plus an
 * extension that forwards to it.
 */
package com.mironex.common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * At a density of 2.0, 16dp gives 32 pixels.
 */
fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

/**
 * JvmName gives the extension its own Java name, because both forms take a Float and a Context on
 * the JVM.
 */
@JvmName("dpToPxExtension")
fun Float.dpToPx(context: Context): Float = dpToPx(this, context)

fun hideKeyboard(activity: Activity?) {
    // Returns without action when the activity is null or no view has focus.
    val view = activity?.currentFocus ?: return
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardExtension")
fun Activity.hideKeyboard() = hideKeyboard(this)
