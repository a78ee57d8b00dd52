/*
 * Holds one client reservation: its id, integer order status, current, start and end times as
 * unparsed strings, day count, prolongation flag, the apartment with its lights, and a pin code
 * string.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse
import com.velberio.data.model.ApartmentLight
import com.velberio.data.model.ApartmentMobile

/**
 * The keys Apartment and ApartmentLight map to apartmentMobile and apartmentLights, the second
 * being a list despite its singular key; every field is nullable.
 */
class GetReservationByClientIdResponse(
    @SerializedName("Id")
    var id: Int?,
    @SerializedName("CurrentTime")
    var currentTime: String?,
    @SerializedName("TimeStartOrder")
    var timeStartOrder: String?,
    @SerializedName("TimeEndOrder")
    var timeEndOrder: String?,
    @SerializedName("Days")
    var days: Int?,
    @SerializedName("OrderStatus")
    var orderStatus: Int?,
    @SerializedName("IsProlongation")
    var isProlongation: Boolean?,
    @SerializedName("Apartment")
    var apartmentMobile: ApartmentMobile?,
    @SerializedName("ApartmentLight")
    var apartmentLights: ArrayList<ApartmentLight>?,
    @SerializedName("ApartmentPinCode")
    var apartmentPinCode: String?
) : BaseResponse()
