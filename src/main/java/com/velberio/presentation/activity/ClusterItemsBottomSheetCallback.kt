/*
 * Bottom sheet callback whose state-change and slide methods are both empty, so it reacts to no
 * sheet change.
 */
package com.velberio.presentation.activity

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class ClusterItemsBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {}
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
