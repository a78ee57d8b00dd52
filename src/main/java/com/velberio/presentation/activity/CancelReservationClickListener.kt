/*
 * Shows the progress view, starts one of two cancellation requests through the activity's view
 * model, then dismisses the dialog.
 */
package com.velberio.presentation.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.velberio.R
import com.velberio.common.visible

class CancelReservationClickListener(val activity: MapsActivity, private val type: Int, private val orderId: Int,
    private val dialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<View>(R.id.progress).visible()
        // Type 0 calls cancelReservation; any other value calls cancelReservationNoRefund. Each
        // call gets its own success and fail handlers.
        if (type == 0)
            activity.viewModel.cancelReservation(orderId, CancelReservationSuccessHandler(this),
                CancelReservationFailHandler(this))
        else
            activity.viewModel.cancelReservationNoRefund(orderId, CancelReservationNoRefundSuccessHandler(this),
                CancelReservationNoRefundFailHandler(this))

        // The dialog closes as soon as the request starts. The handlers deal with the result.
        dialog.dismiss()
    }
}
