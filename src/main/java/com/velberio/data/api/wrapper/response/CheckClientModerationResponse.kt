/*
 * Holds the moderation status a client check returns under the lowercase "status" key.
 */
package com.velberio.data.api.wrapper.response

import com.google.gson.annotations.SerializedName
import com.velberio.data.api.wrapper.response.base.BaseResponse

data class CheckClientModerationResponse (
        @SerializedName("status") var result : Double?
) : BaseResponse()
