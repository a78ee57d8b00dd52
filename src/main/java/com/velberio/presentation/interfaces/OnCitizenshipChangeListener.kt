package com.velberio.presentation.interfaces

/**
 * Citizenship is reduced to one Boolean, isRussian; nothing finer can be passed.
 */
interface OnCitizenshipChangeListener {
    fun onCitizenshipChanged(isRussian: Boolean)
}
