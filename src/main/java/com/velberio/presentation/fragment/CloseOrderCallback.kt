/*
 * A no-argument callback object whose invoke body is empty.
 */
package com.velberio.presentation.fragment

internal object CloseOrderCallback : Function0<Unit> {
    override fun invoke() {

    }
}
