/*
 * Click listener that only dismisses the dialog it holds and takes no other action.
 */
package com.velberio.presentation.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class CancelReservationDismissListener(private val dialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
