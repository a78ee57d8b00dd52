package com.velberio.presentation.activity

import com.velberio.R
import com.velberio.common.visible

class CancelReservationNoRefundSuccessHandler(private val parent: CancelReservationClickListener): () -> Unit {
    override fun invoke() {
        // Progress stays visible while reservations reload. ReservationsObserver hides it when the
        // list arrives.
        visible(parent.activity.findViewById(R.id.progress))
        parent.activity.bookCanceled()
        parent.activity.viewModel.getCurrentReservations()
    }
}
