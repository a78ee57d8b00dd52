/*
 * Passes a lock-scan failure on to the fail callback of its OpenTtlLock.
 */
package com.velberio.presentation.activity

class OpenLockFailHandler(private val parent: OpenTtlLock): () -> Unit {
    override fun invoke() {
        parent.fail()
    }
}
