/*
 * Given a scanned lock name, asks the activity for lock data using OpenTtlLock's callbacks.
 */
package com.velberio.presentation.activity

class OpenLockNameHandler(private val parent: OpenTtlLock): (String) -> Unit {
    override fun invoke(lockName: String) {
        parent.activity.getLockData(lockName, parent.callback, parent.fail)
    }
}
