/*
 * Photo callbacks: add takes no argument, delete receives a position.
 */
package com.velberio.presentation.interfaces

interface PhotoClickListener {
    fun onAddPhotoClicked()
    fun onDeletePhotoClicked(position: Int)
}
