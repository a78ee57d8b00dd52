/*
 * Reports phone entry completion as a flag; isFull tells whether it is full.
 */
package com.velberio.presentation.interfaces

interface PhoneListener {

    fun onComplete(isFull: Boolean)
}
