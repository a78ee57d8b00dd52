/*
 * Reacts to a finished slide on the mini booking slider and picks the action by that slider's icon
 * color. For any other color, it opens the order through the view model, shows the welcome screen
 * for an unseen order id and records it, then marks the slider ended. For red, it opens
 * MapsActivity's finish dialog, whose first callback closes the order and whose second repaints
 * both sliders red and resets them.
 */
package com.velberio.presentation.fragment

import androidx.core.content.ContextCompat
import com.velberio.R
import com.ncorti.slidetoact.SlideToActView
import com.velberio.presentation.activity.MapsActivity

class MiniSlideCompleteListener(private val fragment: ApartmentBookingFragment) : SlideToActView.OnSlideCompleteListener {

    override fun onSlideComplete(view: SlideToActView) {

        // When the fragment is detached, the slide is ignored and nothing on the fragment is
        // touched.
        if (fragment.context != null) {
            // A red icon means the order is already open; sliding then offers to finish it.
            if (
                (fragment.view!!.findViewById(R.id.slide_apartment_mini) as SlideToActView).iconColor !=
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.colorRed
                )
            ) {
                // A null apartment sends order id 0. isActivatedAlready is set only from the
                // callback.
                fragment.viewModel.openOrder(
                    fragment.apartment?.orderId ?: 0,
                    { fragment.isActivatedAlready = true }
                )
                // The welcome screen is shown only once per order.
                if (fragment.preferencesManager.ordersList.contains(fragment.apartment?.orderId ?: -1).not()) {
                    (fragment.activity as MapsActivity).openWelcome()
                    // Example: if orderId 42 is absent from the list, the welcome screen shows and
                    // 42 is stored, so the next slide skips it. With no apartment, -1 is never
                    // stored, so the welcome screen can appear every time.
                    val id: Int =
                        fragment.apartment?.orderId ?: -1
                    if (id != -1) {
                        val olderList = fragment.preferencesManager.ordersList
                        olderList.add(id)
                        // Assigning the list back sends it through the ordersList setter, rather
                        // than only changing the list that was read.
                        fragment.preferencesManager.ordersList = olderList
                    }
                }
                // Runs as soon as openOrder returns, without waiting for its callback to fire.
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
