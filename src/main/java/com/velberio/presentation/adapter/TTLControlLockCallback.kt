/*
 * Adapts the lock SDK's control-lock callback to two lambdas. Success runs callback and failure
 * runs fail, and both drop the result or error object.
 */
package com.velberio.presentation.adapter

import com.ttlock.bl.sdk.callback.ControlLockCallback
import com.ttlock.bl.sdk.entity.ControlLockResult
import com.ttlock.bl.sdk.entity.LockError

class TTLControlLockCallback (
    var callback: () -> Unit,
    var fail: () -> Unit
) : ControlLockCallback {
    override fun onFail(error: LockError?) {
        fail()
    }

    override fun onControlLockSuccess(controlLockResult: ControlLockResult?) {
        callback()
    }
}
