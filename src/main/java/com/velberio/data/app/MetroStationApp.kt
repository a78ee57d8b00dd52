/*
 * Serializable metro station: Long id, name, icon and line name.
 */
package com.velberio.data.app

data class MetroStationApp(
    var id: Long,
    var name: String,
    var icon: String,
    var lineName: String,
) : java.io.Serializable
