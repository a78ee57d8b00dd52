package com.velberio.data.model

/**
 * An address found by the search, or a preset one, with its coordinates.
 */
class Place {
    var address: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
}
