/*
 * Price reply; price is nullable and starts as null, so a reply without the key leaves it null.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class PriceByPeriodResponse(
    @SerializedName("Price") var price: Double? = null
)
