/*
 * Carries only an optional InformationMessage string, which stays null when the JSON lacks it.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName

class GetApartmentsResponse {
    @SerializedName("InformationMessage")
    var informationMessage: String? = null
}
