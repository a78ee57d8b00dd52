/*
 * Two fixed integer request codes, 1000 and 1001, named for location and GPS.
 */
package com.velberio.common

class RequestCodes {
    companion object {
        const val LOCATION = 1000
        const val GPS = 1001
    }
}
