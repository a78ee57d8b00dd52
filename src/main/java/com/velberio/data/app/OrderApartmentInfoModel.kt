/*
 * Immutable name and value string pair; it is not Serializable.
 */
package com.velberio.data.app

data class OrderApartmentInfoModel(
    val name: String,
    val value: String
)
