/*
 * Checkable item with a text value and two drawable integers.
 */
package com.velberio.data.model

import java.io.Serializable

class Facility : Serializable {

    var value: String = ""

    var drawableBlack = 0

    var drawableWhite = 0

    var isChecked = false
}
