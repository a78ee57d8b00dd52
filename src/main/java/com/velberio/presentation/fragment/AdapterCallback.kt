/*
 * A callback taking no arguments whose invocation does nothing.
 */
package com.velberio.presentation.fragment

internal object AdapterCallback : Function0<Unit> {
    override fun invoke() {
    }
}
