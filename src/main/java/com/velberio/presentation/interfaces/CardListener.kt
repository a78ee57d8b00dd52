/*
 * Card callbacks: delete, choose and edit take a position, add takes none.
 */
package com.velberio.presentation.interfaces

interface CardListener {
    fun deleteCardClicked(position: Int)
    fun chooseCardClicked(position: Int)
    fun addCardClicked()
    fun editCardClicked(position: Int)
}
