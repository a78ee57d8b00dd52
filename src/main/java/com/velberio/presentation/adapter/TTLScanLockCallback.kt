/*
 * Wraps the lock SDK's scan callback in two lambdas. A found device stops the scan and passes its
 * name to success, and a scan error calls fail.
 */
package com.velberio.presentation.adapter

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice
import com.ttlock.bl.sdk.api.TTLockClient
import com.ttlock.bl.sdk.callback.ScanLockCallback
import com.ttlock.bl.sdk.entity.LockError

class TTLScanLockCallback(
    var success: (lockName: String) -> Unit,
    var fail: () -> Unit
): ScanLockCallback {

    override fun onScanLockSuccess(device: ExtendedBluetoothDevice?) {
        if (device != null) {
            TTLockClient.getDefault().stopScanLock()
            success(device.name)
        }
        // The scan is stopped even for a null device, and success is not called in that case.
        TTLockClient.getDefault().stopScanLock()
    }

    override fun onFail(error: LockError) {
        fail()
    }
}
