/*
 * RecyclerView row holder: subclasses bind their item type, and clearAnimation stops a running row
 * animation.
 */
package com.velberio.presentation.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRegistrationChatViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
    fun clearAnimation() {
        itemView.clearAnimation()
    }
}
