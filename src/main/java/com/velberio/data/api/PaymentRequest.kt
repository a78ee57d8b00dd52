/*
 * Payment request body pairing an order id with a binding id string.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

data class PaymentRequest(
    @SerializedName("OrderId") var orderId: Int,
    @SerializedName("BindingId") var bindingId: String
)
