/*
 * A saved card from the bindings endpoint, whose bindingId is what deleteCard takes.
 */
package com.velberio.data.api

import com.google.gson.annotations.SerializedName

/**
 * isSelected and isEditMode have no SerializedName, and both start false.
 */
data class Card(
    @SerializedName("BindingId")
    var bindingId: String,
    @SerializedName("MaskedPan")
    var maskedPan: String,
    @SerializedName("ExpiryDate")
    var expiryDate: String,

    var isSelected:Boolean = false,
    var isEditMode:Boolean = false
)
