/*
 * Calendar day with season, busy and check-out availability flags.
 */
package com.velberio.data.model

class DateModel {

    var date: String? = null

    var dateMillis: Long? = null

    var isSeason = false

    var isBusy = false

    var isAvailableForCheckOut = true
}
