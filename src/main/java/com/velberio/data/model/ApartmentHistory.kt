/*
 * Holds one apartment history entry as parsed by Gson, pairing a price and start/end date strings
 * with the apartment's address, nearby metro stations, distances, image list and favorite flag.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only apartmentId is non-nullable, yet Gson sets fields reflectively, so a missing apartment_id
 * key leaves it 0 rather than failing.
 */
data class ApartmentHistory(
    @SerializedName("price") var price: Double?,
    @SerializedName("DateStart") var dateStart: String?,
    @SerializedName("DateEnd") var dateEnd: String?,
    @SerializedName("apartment_id") var apartmentId: Int,
    @SerializedName("Street") var street: String?,
    @SerializedName("ApartmentName") var apartmentName: String?,
    @SerializedName("HouseNum") var houseNum: Int?,
    @SerializedName("clientid") var clientId: Int?,
    @SerializedName("MetroName") var metroName: ArrayList<MetroStation>?,
    @SerializedName("distanceToMetro") var distanceToMetro: Double?,
    @SerializedName("distanceToMetroPublic") var distanceToMetroPublic: Double?,
    @SerializedName("images") var images: ArrayList<String>?,
    @SerializedName("isFavorite") var isFavorite: Boolean?
)
