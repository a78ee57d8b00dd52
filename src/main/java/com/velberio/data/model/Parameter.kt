/*
 * Mutable name and image string pair, both starting as empty strings.
 */
package com.velberio.data.model

class Parameter{

    var name : String = ""
    var image: String = ""

}
