/*
 * Shows a list of questions whose answers expand and collapse on tap. Each Faq's isExpanded flag
 * lives in the items list. onBindViewHolder reads that flag to choose the arrow icon and whether
 * the answer shows. The row's click listener flips the flag and asks RecyclerView to rebind that
 * position. addItems replaces the list contents and redraws every row.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.Faq

import kotlinx.android.synthetic.main.item_faq.view.*

class FaqAdapter(
    var items: ArrayList<Faq>,
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_faq,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.faq_title.text = item.question
        holder.itemView.faq_desc.text = item.answer

        // Both branches set the icon and the answer's visibility, so a recycled holder never keeps
        // the expanded state of the row it showed before.
        if (item.isExpanded) {
            holder.itemView.faq_state_iv.setImageResource(R.drawable.ic_expanded)
            holder.itemView.faq_desc.visible()
        } else {
            holder.itemView.faq_state_iv.setImageResource(R.drawable.ic_collapsed)
            holder.itemView.faq_desc.gone()
        }

        holder.itemView.faq_layout.setOnClickListener {
            item.isExpanded = !item.isExpanded
            // No payload-aware onBindViewHolder is overridden, so this runs the full bind above,
            // which reads the flipped flag.
            notifyItemChanged(position, item)
        }
    }

    fun addItems(items: ArrayList<Faq>) {
        // The contents are copied into the existing list instead of replacing the reference, so
        // the adapter keeps the same ArrayList object.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
