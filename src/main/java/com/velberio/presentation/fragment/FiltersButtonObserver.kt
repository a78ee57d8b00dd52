/*
 * Updates the show-apartments button in FiltersFragment from an apartment count. The button is
 * always made visible. A count of zero gets colorVioletBack, no click handler and the
 * show_offer_no text. Any other count gets colorViolet, a click that calls fragment.showOnMain()
 * and the text from fragment.getStringOffer(count).
 */
package com.velberio.presentation.fragment

import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velberio.R
import com.velberio.common.visible
import com.velberio.domain.FilterViewModel

internal class FiltersButtonObserver(
        private val viewModel: FilterViewModel,
        private val fragment: FiltersFragment
) : Observer<Int> {
    override fun onChanged(value: Int?) {
        // Null values leave the button unchanged, and that includes the null posted at the end of
        // this method.
        if(value == null){
            return
        }

        fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).visible()
        if (value == 0) {
            fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).setBackgroundColor(
                ContextCompat.getColor(viewModel.context,
                    R.color.colorVioletBack))

            // Passing null removes any earlier listener, so tapping the button does nothing while
            // the count is zero.
            fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).setOnClickListener(null)
        } else {
            fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).setBackgroundColor(
                ContextCompat.getColor(viewModel.context,
                    R.color.colorViolet))

            fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).setOnClickListener {
                fragment.showOnMain()
            }
        }
        fragment.requireView().findViewById<Button>(R.id.btn_show_apartments).text = if (value == 0) {
            viewModel.context.resources.getString(R.string.show_offer_no)
        } else {
            // For example, a count of 3 sets the text to whatever getStringOffer(3) returns.
            fragment.getStringOffer(value)
        }
        // apartmentsCountLiveData is cleared after every non-null count; postValue applies this later
        // on the main thread.
        viewModel.apartmentsCountLiveData.postValue(null)
    }
}
