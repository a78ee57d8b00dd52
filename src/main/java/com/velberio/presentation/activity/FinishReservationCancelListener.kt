/*
 * Click listener that runs the given cancel action first and dismisses the dialog after that
 * action returns.
 */
package com.velberio.presentation.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class FinishReservationCancelListener(private val onCancelClicked: () -> Unit, private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        onCancelClicked()
        dialog.dismiss()
    }
}
