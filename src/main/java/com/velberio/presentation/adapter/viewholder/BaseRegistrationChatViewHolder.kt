package com.velberio.presentation.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRegistrationChatViewHolder<RegistrationChatModel>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: RegistrationChatModel)
    fun clearAnimation() {
        itemView.clearAnimation()
    }
}
