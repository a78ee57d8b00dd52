/*
 * Shows an apartment order as name and value rows in a RecyclerView, with one row layout per
 * OrderApartmentInfoModel. The adapter holds the list it was given, and addItems and addItem
 * change that list in place before notifying the view.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.data.app.OrderApartmentInfoModel

import kotlinx.android.synthetic.main.item_order_apartment_info.view.*

class OrderApartmentInfoAdapter(var items: ArrayList<OrderApartmentInfoModel>, val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val apartmentInfo = items[position]
        holder.itemView.apply {

            name_oai_gtv.text = apartmentInfo.name
            value_oai_gtv.text = apartmentInfo.value

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_apartment_info, parent, false))
    }

    override fun getItemCount(): Int = items.size

    // Replaces all rows at once. notifyDataSetChanged reports no finer change, so every visible
    // row is redrawn.
    fun addItems(items: ArrayList<OrderApartmentInfoModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(item: OrderApartmentInfoModel) {
        this.items.add(item)
        // The new row's position is the last index after adding: when the size becomes 3, position
        // 2 is reported.
        notifyItemInserted(this.items.size - 1)
    }
}
