/*
 * Maps the JSON keys Latitude and Longitude onto the nullable lat and lng.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

data class ApartmentCoordinates(
		@SerializedName("Latitude")
		var lat: Double?,
		@SerializedName("Longitude")
		var lng: Double?
)
