/*
 * Debounces address search text in MapsActivity: each edit cancels pending posts on
 * addressHandler, and non-blank text schedules getAddressByString 500 ms later, so only the last
 * edit in that window queries. Blank text hides the failure view and shows the address list.
 */
package com.velberio.presentation.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible

class SearchTextWatcher(private val activity: MapsActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // The null token removes every callback and message on addressHandler, not only earlier
        // searches.
        activity.addressHandler.removeCallbacksAndMessages(null)

        s?.let { text ->
            if (text.trim().isNotEmpty()) {
                activity.findViewById<FrameLayout>(R.id.delete_search_tv).visible()
                activity.addressHandler.postDelayed({
                    activity.viewModel.getAddressByString(text.trim().toString())
                }, 500)
            }
            else {
                activity.findViewById<LinearLayout>(R.id.search_failed).gone()
                activity.findViewById<RecyclerView>(R.id.rv_addresses).visible()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
