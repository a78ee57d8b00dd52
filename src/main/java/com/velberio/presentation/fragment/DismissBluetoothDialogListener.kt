/*
 * Click handler that dismisses the AlertDialog it was built with, whatever view is tapped.
 */
package com.velberio.presentation.fragment

import android.app.AlertDialog
import android.view.View

class DismissBluetoothDialogListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
