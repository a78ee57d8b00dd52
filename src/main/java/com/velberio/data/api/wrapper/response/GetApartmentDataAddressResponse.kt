/*
 * Holds address suggestions as ApartmentData; it does not extend BaseResponse.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.model.ApartmentData

data class GetApartmentDataAddressResponse(
    @SerializedName("suggestions")
    var suggestions: ArrayList<ApartmentData>?
)
