/*
 * A broadcast receiver that runs callback each time Bluetooth reports that it has turned on, and
 * ignores other actions and states.
 */
package com.velberio.presentation.adapter

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BluetoothListener(var callback: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.getAction()
        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields Integer.MIN_VALUE, which matches no adapter state, so nothing
            // is invoked.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)
            if (state == BluetoothAdapter.STATE_ON) {
                callback.invoke()
            }
        }

    }
}
