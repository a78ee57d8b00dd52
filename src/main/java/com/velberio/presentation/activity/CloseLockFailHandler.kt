/*
 * Passes a lock-scan failure on to the fail callback of its CloseTtlLock.
 */
package com.velberio.presentation.activity

class CloseLockFailHandler(private val parent: CloseTtlLock): () -> Unit {
    override fun invoke() {
        parent.fail()
    }
}
