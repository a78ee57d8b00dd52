/*
 * Serializable latitude and longitude pair held as two mutable Double fields.
 */
package com.velberio.data.app

data class ApartmentCoordinatesApp(
    var lat: Double,
    var lng: Double
) : java.io.Serializable
