/*
 * Serializable value paired with an integer drawable, starting empty and zero.
 */
package com.velberio.data.model

import java.io.Serializable

class Rule : Serializable {
    var value = ""
    var drawable = 0
}
