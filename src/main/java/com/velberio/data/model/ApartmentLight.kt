/*
 * Gson model for a compact apartment listing: id, description, address, cost, coordinates, images
 * and favorite and disabled flags, read from capitalized JSON keys.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults such as disabled = false apply only when the constructor runs, and there is no no-arg
 * constructor here, so Gson may leave omitted fields null.
 */
data class ApartmentLight(
    @SerializedName("Id") var id: Long?,
    @SerializedName("Describe") var describe: String?,
    @SerializedName("Street") var street: String?,
    @SerializedName("FullAddress") var fullAddress: String?,
    @SerializedName("ApartmentName") var apartmentName: String?,
    @SerializedName("Cost") var cost: Double? = null,
    @SerializedName("Coordinates") var coordinates: ApartmentCoordinates?,
    @SerializedName("Images") var images: List<String>? = null,
    @SerializedName("IsFavorite") var isFavorite: Boolean? = null,
    @SerializedName("Disabled") var disabled: Boolean? = false
)
