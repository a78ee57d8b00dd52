/*
 * Compile-time Int constants naming two reservation statuses, inlined where used.
 */
package com.velberio.data.app

object ReservationStatus {
    const val PAID = 3
    const val ACTIVATED = 10
}
