/*
 * Maps the reservation response for a client into the app's ReservationApp. The nested apartment
 * goes to ApartmentConverter.convert, and the other nullable fields get defaults.
 */
package com.velberio.data.converters

import com.velberio.data.api.wrapper.response.GetReservationByClientIdResponse
import com.velberio.data.app.ReservationApp

object ReservationConverter {
    fun convert(reservationRes: GetReservationByClientIdResponse): ReservationApp {
        val id = reservationRes.id ?: 0
        // Uses ?.let, so a missing apartment stays null in the result instead of becoming a
        // defaulted ApartmentApp.
        val apartment = reservationRes.apartmentMobile?.let { ApartmentConverter.convert(it) }
        // apartmentLights is passed through as it is, with no default.
        val apartmentLights = reservationRes.apartmentLights
        val apartmentPinCode = reservationRes.apartmentPinCode ?: ""
        val currentTime = reservationRes.currentTime ?: ""
        val days = reservationRes.days ?: 0
        // orderStatus defaults to -1, not 0, while id and days default to 0.
        val orderStatus = reservationRes.orderStatus ?: -1
        val timeEndOrder = reservationRes.timeEndOrder ?: ""
        val timeStartOrder = reservationRes.timeStartOrder ?: ""
        val isProlongation = reservationRes.isProlongation ?: false
        return ReservationApp(
            id = id,
            currentTime = currentTime,
            timeStartOrder = timeStartOrder,
            timeEndOrder = timeEndOrder,
            days = days,
            orderStatus = orderStatus,
            apartment = apartment,
            apartmentPinCode = apartmentPinCode,
            apartmentLights = apartmentLights,
            false,
            isProlongation = isProlongation
        )
    }
}
