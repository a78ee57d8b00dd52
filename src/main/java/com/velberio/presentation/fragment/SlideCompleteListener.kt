/*
 * Handles a finished slide on the full booking slider, choosing the action by that slider's icon
 * color. For any other color, it opens the order via the view model, shows the welcome screen once
 * per recorded order id and saves the id, then marks the slider ended. For red, it shows
 * MapsActivity's finish dialog, whose first callback closes the order and whose second turns both
 * sliders red with finish text and resets them.
 */
package com.velberio.presentation.fragment

import androidx.core.content.ContextCompat
import com.velberio.R
import com.ncorti.slidetoact.SlideToActView
import com.velberio.presentation.activity.MapsActivity

class SlideCompleteListener(private val fragment: ApartmentBookingFragment) : SlideToActView.OnSlideCompleteListener {
    override fun onSlideComplete(view: SlideToActView) {
        // A detached fragment has no context, so the slide then does nothing at all.
        if (fragment.context != null) {
            // A red icon means the order is already open; sliding then offers to finish it.
            if (
                (fragment.view!!.findViewById(R.id.slide_apartment) as SlideToActView).iconColor !=
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.colorRed
                )
            ) {
                // With no apartment this asks to open order 0. isActivatedAlready changes only
                // inside the callback.
                fragment.viewModel.openOrder(
                    fragment.apartment?.orderId ?: 0,
                    { fragment.isActivatedAlready = true }
                )
                // The welcome screen is shown only once per order.
                if (fragment.preferencesManager.ordersList.contains(fragment.apartment?.orderId ?: -1).not()) {
                    (fragment.activity as MapsActivity).openWelcome()
                    // Example: if orderId 7 is not yet in ordersList, the welcome screen opens and
                    // 7 is added, so the next slide skips the welcome screen. A missing apartment
                    // yields -1, which is never saved, so the welcome screen may show again.
                    val id: Int =
                        fragment.apartment?.orderId ?: -1
                    if (id != -1) {
                        val olderList = fragment.preferencesManager.ordersList
                        olderList.add(id)
                        // Writing the list back passes it to the ordersList setter instead of only
                        // mutating the list that was read.
                        fragment.preferencesManager.ordersList = olderList
                    }
                }
                // Called right after openOrder returns, not from inside its callback.
                fragment.setSliderToEnded()
            } else {
                (fragment.activity as MapsActivity).openDialogFinishReservation(
                    { fragment.closeOrder() },
                    {
                        (fragment.view!!.findViewById(R.id.slide_apartment) as SlideToActView).iconColor =
                            ContextCompat.getColor(fragment.requireContext(), R.color.colorRed)
                        (fragment.view!!.findViewById(R.id.slide_apartment) as SlideToActView).text =
                            fragment.requireContext().resources.getString(R.string.finish_book)
                        (fragment.view!!.findViewById(R.id.slide_apartment) as SlideToActView).resetSlider()
                        (fragment.view!!.findViewById(R.id.slide_apartment_mini) as SlideToActView).iconColor =
                            ContextCompat.getColor(fragment.requireContext(), R.color.colorRed)
                        (fragment.view!!.findViewById(R.id.slide_apartment_mini) as SlideToActView).text =
                            fragment.requireContext().resources.getString(R.string.finish_book)
                        (fragment.view!!.findViewById(R.id.slide_apartment_mini) as SlideToActView).resetSlider()
                    }
                )
            }
        }
    }
}
