/*
 * Serializable reservation record keeping order times as Strings, the day count and status as
 * Ints, and a nullable apartment and ApartmentLight list.
 */
package com.velberio.data.app

import com.velberio.data.model.ApartmentLight
import java.util.ArrayList

data class ReservationApp(
    var id: Int,
    var currentTime: String,
    var timeStartOrder: String,
    var timeEndOrder: String,
    var days: Int,
    var orderStatus: Int,
    var apartment: ApartmentApp?,
    var apartmentPinCode: String,
    var apartmentLights: ArrayList<ApartmentLight>?,
    var isSelected: Boolean,
    var isProlongation: Boolean
) : java.io.Serializable
