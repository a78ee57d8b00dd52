/*
 * Click listener that runs the given finish action first and dismisses the dialog after that
 * action returns.
 */
package com.velberio.presentation.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class FinishReservationConfirmListener(private val onFinishClicked: () -> Unit, private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        onFinishClicked()
        dialog.dismiss()
    }
}
