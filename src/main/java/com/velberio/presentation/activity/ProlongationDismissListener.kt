/*
 * Click listener that only dismisses its dialog and does nothing else.
 */
package com.velberio.presentation.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class ProlongationDismissListener(private val dialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
