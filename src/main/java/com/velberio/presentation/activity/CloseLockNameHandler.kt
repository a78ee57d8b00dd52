/*
 * Given a scanned lock name, asks the activity for close-lock data and passes on CloseTtlLock's
 * callback and fail.
 */
package com.velberio.presentation.activity

class CloseLockNameHandler(private val parent: CloseTtlLock): (String) -> Unit {
    override fun invoke(lockName: String) {
        parent.activity.getCloseLockData(lockName, parent.callback, parent.fail)
    }
}
