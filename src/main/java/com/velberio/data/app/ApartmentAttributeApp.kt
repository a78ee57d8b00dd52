/*
 * Serializable apartment attribute whose isChecked flag defaults to false when omitted.
 */
package com.velberio.data.app

data class ApartmentAttributeApp(
    var id: Int,
    var name: String,
    var icon: String,
    var linename: String,
    var drawableBlack: Int,
    var isChecked: Boolean = false
) : java.io.Serializable
