/*
 * Reports the outcome of saving a client image as a nullable Double Result plus an optional
 * InformationMessage, alongside the BaseResponse fields.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse

data class SaveClientImageResponse(
    @SerializedName("Result")
    var result: Double?,
    @SerializedName("InformationMessage")
    var informationMessage: String?
) : BaseResponse()
