/*
 * Final screen whose finish button removes this fragment through the host activity's fragment
 * manager. close() performs the same removal for code that calls it.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velberio.App
import com.velberio.R

class FinalFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_final

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.finish_button).setOnClickListener {
            // The safe calls make this do nothing when the fragment is no longer attached to an
            // activity.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }

    }

    fun close(){
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
    }
}
