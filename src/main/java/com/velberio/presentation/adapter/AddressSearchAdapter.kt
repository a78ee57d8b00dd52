/*
 * Shows places as tappable address rows in a RecyclerView and passes a tapped place's coordinates
 * to the callback. The list is held in items, which getItemCount and onBindViewHolder read and
 * addItems replaces before redrawing every row.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.velberio.R
import com.velberio.data.model.Place
import com.velberio.presentation.interfaces.OnAddressClickListener

import kotlinx.android.synthetic.main.item_address_search.view.*

class AddressSearchAdapter(
        var items: ArrayList<Place>, val context: Context,
        val callback: OnAddressClickListener) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // A place with no address shows empty text, so a recycled row does not keep an earlier
        // address.
        holder.itemView.address_tv.text = data.address ?: ""

        holder.itemView.item_address_root.setOnClickListener({
            // Tapping a place that lacks either coordinate does nothing, so the callback only
            // receives complete LatLng values.
            if (data.latitude != null && data.longitude != null)
                callback.onAddressClick(LatLng(data.latitude!!, data.longitude!!))
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_search, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(var view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    fun addItems(items: ArrayList<Place>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
