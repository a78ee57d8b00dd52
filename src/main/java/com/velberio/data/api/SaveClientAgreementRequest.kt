/*
 * Request body that carries a single docType string under the key docType.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class SaveClientAgreementRequest(
    @SerializedName("docType") var docType: String
)
