/*
 * Success callback for the refunded cancellation. It shows progress, calls bookCanceled, then
 * reloads current reservations, and the reservations observer hides progress again.
 */
package com.velberio.presentation.activity

import android.view.View
import com.velberio.R
import com.velberio.common.visible

class CancelReservationSuccessHandler(private val parent: CancelReservationClickListener): () -> Unit {
    override fun invoke() {
        parent.activity.findViewById<View>(R.id.progress).visible()
        parent.activity.bookCanceled()
        parent.activity.viewModel.getCurrentReservations()
    }
}
