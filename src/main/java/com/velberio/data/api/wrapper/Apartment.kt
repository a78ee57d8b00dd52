/*
 * Holds one apartment record that Gson fills from JSON, mapping each PascalCase key onto a
 * nullable field. Implements Serializable so instances can go through Java serialization.
 */
package com.velberio.data.api.wrapper

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Apartment : Serializable {
    @SerializedName("Id")
    var id: Int? = null
    @SerializedName("PartnerId")
    var partnerId: Int? = null
    @SerializedName("Latitude")
    var latitude: Double? = null
    @SerializedName("Longitude")
    var longitude: Double? = null
    @SerializedName("HouseNum")
    var houseNum: Int? = null
    @SerializedName("Street")
    var street: String? = null
    @SerializedName("Floor")
    var floor: Int? = null
    @SerializedName("Intercom")
    var intercom: Int? = null
    @SerializedName("FrontDoor")
    var frontDoor: Int? = null
    @SerializedName("Describe")
    var describe: String? = null
    @SerializedName("FlatNum")
    var flatNum: Int? = null
    @SerializedName("FlatNumStr")
    var flatNumStr: String? = null
    @SerializedName("FullAddress")
    var fullAddress: String? = null
    var isFavorite : Boolean = false
}
