/*
 * Holds one apartment's details and its ApartmentLight list; unlike most responses here, the JSON
 * keys are camelCase, and both values are nullable.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse
import com.velberio.data.model.ApartmentLight
import com.velberio.data.model.ApartmentMobile

class GetApartmentByIdResponse(
    @SerializedName("apartmentMobile")
    var apartmentMobile: ApartmentMobile?,
    @SerializedName("apartmentLights")
    var apartmentLights: ArrayList<ApartmentLight>?
) : BaseResponse()
