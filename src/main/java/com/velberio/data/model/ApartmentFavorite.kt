/*
 * Describes a favorite apartment read from capitalized JSON keys, with its price, address, name, a
 * nested MetroStation, two distances to the metro and a list of images.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Among the mapped fields, only apartmentId is non-nullable, and isFavorite defaults to true when
 * the constructor builds the object.
 */
data class ApartmentFavorite(

	@SerializedName("ApartmentId")
	var apartmentId: Int,

	@SerializedName("Price")
	var price: Double?,

	@SerializedName("Address")
	var address: String?,

	@SerializedName("ApartmentName")
	var apartmentName: String?,

	@SerializedName("Metro")
	var metroName: MetroStation?,

	@SerializedName("DistanceToMetro")
	var distanceToMetro: Double?,

	@SerializedName("DistanceToMetroPublic")
	var distanceToMetroPublic: Double?,

	@SerializedName("Images")
	var images: ArrayList<String>?,

	var isFavorite: Boolean = true
)
