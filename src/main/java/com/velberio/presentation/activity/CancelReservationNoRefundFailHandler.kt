package com.velberio.presentation.activity

import com.velberio.R
import com.velberio.common.gone

/**
 * On failure only the progress is hidden, and nothing is reloaded.
 */
class CancelReservationNoRefundFailHandler(private val parent: CancelReservationClickListener): () -> Unit {
    override fun invoke() {
        gone(parent.activity.findViewById(R.id.progress))
    }
}
