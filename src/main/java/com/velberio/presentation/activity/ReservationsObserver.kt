/*
 * Watches the current reservations list and rebuilds the horizontal reservation strip from it.
 * Every update hides the progress view. An empty list clears the selection and the stored orders.
 * A non-empty list selects the last chosen reservation, or else the first, and shows its details
 * when its status allows. A null update only hides progress.
 */
package com.velberio.presentation.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ReservationApp
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.adapter.ReservationsAdapter

class ReservationsObserver(private val viewModel: MapsViewModel, private val activity: MapsActivity) :
    Observer<java.util.ArrayList<ReservationApp>> {
    override fun onChanged(list: java.util.ArrayList<ReservationApp>?) {
        activity.findViewById<View>(R.id.progress).gone()

        if (list != null) {

            // For an empty list: hide the strip, drop pending reservation handler work, reset the
            // selection to -1 and store an empty orders list.
            if (list.isEmpty()) {
                activity.findViewById<RecyclerView>(R.id.reservations_rv).gone()

                activity.reservationHandler.removeCallbacksAndMessages(null)
                MapsActivity.lastSelectedReservationId = -1
                viewModel.currentReservationsLiveData.postValue(null)
                viewModel.preferencesManager.ordersList = ArrayList()
            } else {
                activity.findViewById<RecyclerView>(R.id.reservations_rv).visible()
                activity.findViewById<RecyclerView>(R.id.reservations_rv).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

                // A tap saves the item's id as the selection. Statuses 10 and 3 collapse the
                // booking sheet and show the reservation. Any other status only clears pending
                // handler work.
                activity.adapterReservation = ReservationsAdapter(list, MapsActivity.lastSelectedReservationId) {

                    MapsActivity.lastSelectedReservationId = it.id

                    if (it.orderStatus == 10 || it.orderStatus == 3) {
                        activity.removeReservationHandlers()

                        activity.sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED
                        activity.showReservationFragment(it)
                    } else {
                        activity.reservationHandler.removeCallbacksAndMessages(null)
                    }
                }
                activity.findViewById<RecyclerView>(R.id.reservations_rv).adapter = activity.adapterReservation

                // Uses the first item when no id matches. For ids [4, 7], a selection of 9 picks 4
                // and a selection of 7 picks 7.
                var selectedReservation = list[0]
                for (i in list.indices) {
                    if (list[i].id == MapsActivity.lastSelectedReservationId) selectedReservation = list[i]
                }

                // Saved back so that an id not found in the list is replaced by the fallback's id.
                MapsActivity.lastSelectedReservationId = selectedReservation.id

                // Это последняя забронированная квартира? Тогда покажем информацию о ней!
                activity.findViewById<RecyclerView>(R.id.reservations_rv).scrollToPosition(activity.adapterReservation?.getSelectedPosition() ?: 0)

                // Applies the same status rule as a tap, but leaves the booking sheet state as it
                // is.
                if (selectedReservation.orderStatus == 10 || selectedReservation.orderStatus == 3) {
                    activity.removeReservationHandlers()
                    activity.showReservationFragment(selectedReservation)
                } else {
                    activity.reservationHandler.removeCallbacksAndMessages(null)
                }
            }

            // Cleared after every list, so a new observer does not get it again. Null updates post
            // nothing, so the clearing does not loop.
            viewModel.currentReservationsLiveData.postValue(null)
        }

    }
}
