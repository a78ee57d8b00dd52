/*
 * Drives a Bluetooth lock through the TTLock SDK client. ensureBluetoothIsEnabled runs its
 * callback at once if the adapter is already on. Otherwise it turns the adapter on, and the
 * state-change listener installed through register prepares the SDK's Bluetooth service, runs the
 * callback and unregisters itself. The receiver field holds that single listener, and
 * deviceSearchTimer holds the timeout of the current scan, so both are shared between calls.
 */
package com.velberio.presentation.adapter

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import com.ttlock.bl.sdk.api.TTLockClient
import java.util.Timer
import java.util.TimerTask

class TTLlockAdapter(val context: Context?, val dialogContext: Context?){
    var receiver : BroadcastReceiver? = null
    var deviceSearchTimer: Timer? = null
    fun initBtService() {
        if (TTLockClient.getDefault().isBLEEnabled(context))
            TTLockClient.getDefault().prepareBTService(context)
    }

    fun register(callback: () -> Unit) {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        receiver = BluetoothListener(callback)
        context?.registerReceiver(receiver,filter)
    }

    fun unregister() {
        context?.unregisterReceiver(receiver!!)
    }

    fun ensureBluetoothIsEnabled(callback: ()-> Unit) {
        val adapter : BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        // On a device with no Bluetooth adapter, neither branch runs and the callback is never
        // invoked.
        if (adapter != null && !adapter.isEnabled) {
            register {
                initBtService()
                callback()
                unregister()
            }
            adapter.enable()
        } else if (adapter != null){
            callback()
        }
    }

    fun openTTlock(lockData: String, lockMac:String, callback: () -> Unit, fail: () -> Unit) {
        // 3 = unlock action
        TTLockClient.getDefault().controlLock(
            3,
            lockData,
            lockMac,
            TTLControlLockCallback(callback, fail)
        )
    }

    fun closeTTlock(lockData: String, lockMac:String, callback: () -> Unit, fail: () -> Unit) {
        // 6 = lock action
        TTLockClient.getDefault().controlLock(
            6,
            lockData,
            lockMac,
            TTLControlLockCallback(callback, fail)
        )
    }

    /**
     * The 8000 ms timer races the scan callback, and whichever finishes first cancels the timer.
     * On a timeout, the scan is stopped and fail runs on the Timer's background thread.
     */
    fun scanLock(success: (lockName: String) -> Unit, fail: () -> Unit) {
        // Cancelling any earlier timer first keeps a previous scan's timeout from firing fail
        // during this one.
        deviceSearchTimer?.cancel()
        deviceSearchTimer = Timer()
        deviceSearchTimer?.schedule(object : TimerTask() {
            override fun run() {
                deviceSearchTimer?.cancel()
                TTLockClient.getDefault().stopScanLock()
                fail()
            }
        }, 8000)
        TTLockClient.getDefault().startScanLock(TTLScanLockCallback({
            deviceSearchTimer!!.cancel()
            success(it)
        }, {
            deviceSearchTimer!!.cancel()
            fail()
        }))
    }
}
