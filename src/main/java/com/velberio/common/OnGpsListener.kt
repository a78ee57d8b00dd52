package com.velberio.common

/**
 * Reports only GPS on/off, with no location data.
 */
interface OnGpsListener {
    /**
     * Gps status change listener
     * @param isGPSEnable the gps status
     */
    fun gpsStatus(isGPSEnable: Boolean)
}
