/*
 * Wraps a failure callback and does nothing but call it when invoked.
 */
package com.velberio.presentation.activity

class LockDataFailHandler (private val fail: () -> Unit): () -> Unit {
    override fun invoke() {
        fail()
    }
}
