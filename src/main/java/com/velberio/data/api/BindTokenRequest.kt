/*
 * Body posted by ApiService.bindDeviceToken, sent as the JSON key DeviceToken.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class BindTokenRequest(
    @SerializedName("DeviceToken")
    var deviceToken: String
)
