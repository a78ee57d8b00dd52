/*
 * Shows a welcome screen that removes itself from the host activity's fragment manager when the
 * start button is tapped or close() is called. Dependencies are injected in onCreate before the
 * view exists.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velberio.App
import com.velberio.R

class WelcomeFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
    }

    fun close() {
        // If the fragment has no activity, the safe-call chain makes this do nothing; the removal
        // commits asynchronously.
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.start_use).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }

    override fun getLayoutId() = R.layout.fragment_welcome
}
