/*
 * Gson model for a metro station, and since every field has a default, Kotlin also generates a
 * no-arg constructor.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

data class MetroStation(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("icon") var icon: String? = null,
    @SerializedName("LineName") var lineName: String? = null
)
