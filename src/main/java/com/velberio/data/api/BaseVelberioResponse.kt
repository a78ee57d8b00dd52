/*
 * Shared result wrapper returned by several ApiService calls, mapping the JSON keys Result,
 * InformationMessage and ResultStr.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class BaseVelberioResponse(
    @SerializedName("Result")
    var result: Int,
    @SerializedName("InformationMessage")
    var informationMessage: String,
    @SerializedName("ResultStr")
    var resultStr: String
)
