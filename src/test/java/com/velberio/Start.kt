package com.velberio

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: the app in its host (Robolectric) against the server replacement, printing what the
 * first screen shows. Run with `mvn -B -q test -Dtest=Start`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val activity = launchApp()
        println("Started ${activity.javaClass.simpleName}; the screen shows:")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
