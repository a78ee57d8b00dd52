package com.velberio.presentation.interfaces

/**
 * Citizenship is reduced to one Boolean, isRus; nothing finer can be passed.
 */
interface onCitizenshipChangeListener {
    fun onCitizenshipChanged(isRus: Boolean)
}
