/*
 * Scans for a lock through the activity's ttlLockAdapter and sends the name or the failure to its
 * handlers. With no adapter it fails at once.
 */
package com.velberio.presentation.activity

class CloseTtlLock(val activity: MapsActivity, val callback: () -> Unit, val fail: () -> Unit) : () -> Unit{
    override fun invoke() {
        if (activity.ttlLockAdapter != null) {
            activity.ttlLockAdapter?.scanLock(CloseLockNameHandler(this), CloseLockFailHandler(this))
        } else{
            fail()
        }
    }
}
