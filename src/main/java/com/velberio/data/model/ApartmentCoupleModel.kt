/*
 * Pairs a JSON Id and Name with a drawableBlack value that has no SerializedName annotation.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

data class ApartmentCoupleModel(
    @SerializedName("Id")
    var id: Long?,
    @SerializedName("Name")
    var name: String?,

    var drawableBlack: Int?
)
