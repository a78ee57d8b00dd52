/*
 * Failure callback for the no-refund cancellation: it hides the progress view that the click
 * listener showed.
 */
package com.velberio.presentation.activity

import android.view.View
import com.velberio.R
import com.velberio.common.gone

class CancelReservationNoRefundFailHandler(private val parent: CancelReservationClickListener): () -> Unit {
    override fun invoke() {
        parent.activity.findViewById<View>(R.id.progress).gone()
    }
}
