/*
 * Mutable card details, Serializable so they can be passed whole, plus selection and edit-mode
 * flags.
 */
package com.velberio.data.model

import java.io.Serializable

class Card : Serializable {

    var number: String = ""

    var date: String = ""

    var cvv: String = ""

    var name: String = ""

    var email: String = ""

    var isSelected = false

    var isEditMode = false
}
