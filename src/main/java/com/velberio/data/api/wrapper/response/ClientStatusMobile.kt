/*
 * Holds a client's status response from JSON: apartment info, a status model, the current time and
 * a client pin, built on BaseResponse.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse
import com.velberio.data.model.ApartmentCoupleModel
import com.velberio.data.model.ApartmentMobile

data class ClientStatusMobile(
        @SerializedName("ApartmentInfo")
        var apartmentInfo: ApartmentMobile?,
        @SerializedName("Status")
        var status: ApartmentCoupleModel?,
        @SerializedName("CurrentTime")
        var currentTime: String?,
        @SerializedName("ClientPin")
        var clientPin: String?
) : BaseResponse()
