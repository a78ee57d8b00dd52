/*
 * Serializable value with a checked flag, starting empty and unchecked.
 */
package com.velberio.data.model

import java.io.Serializable

class Room : Serializable {
    var value = ""
    var isChecked = false
}
