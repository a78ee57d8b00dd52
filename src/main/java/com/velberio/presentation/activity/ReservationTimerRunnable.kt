package com.velberio.presentation.activity

import com.velberio.data.app.ReservationApp

class ReservationTimerRunnable(private val activity: MapsActivity) : Runnable {
    override fun run() {

        activity.viewModel.getCurrentReservationForPin {
            invokeResult(it)
        }

        // Runs again after each period; it keeps polling until a reservation with a pin code
        // clears this handler.
        activity.reservation30MinHandler.postDelayed(this, activity.UPDATE_RESERVATION_TIME_30_MIN_PERIOD)
    }

    private fun invokeResult(reservations: ArrayList<ReservationApp>) {
        if (reservations.isEmpty()) {
            return
        }

        // Defaults to the first entry; an entry whose id equals lastSelectedReservationId replaces it.
        var currentReservation = reservations[0]
        for (index in reservations.indices) {
            if (reservations[index].id == MapsActivity.lastSelectedReservationId) {
                currentReservation = reservations[index]
            }
        }

        if (currentReservation.apartmentPinCode.isNotEmpty()) {
            // Clears every pending post, including this runnable's next run, and restarts the
            // minute count for the fresh reservation time.
            activity.removeReservationHandlers()
            activity.showReservationFragment(currentReservation)
        }
    }
}
