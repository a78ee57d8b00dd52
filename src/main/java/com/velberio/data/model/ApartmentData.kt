/*
 * Wraps a string value with the StructureItem read from the JSON data key.
 */
package com.velberio.data.model

import com.google.gson.annotations.SerializedName

data class ApartmentData (
    @SerializedName("value")
    var value: String?,

    @SerializedName("data")
    var data: StructureItem?
)
