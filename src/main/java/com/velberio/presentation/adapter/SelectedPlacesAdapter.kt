/*
 * Shows the chosen places as rows with a remove button, editing the items list in place and
 * telling the RecyclerView which rows changed. A removal deletes the row locally before it reports
 * the removed item to the listener. addItems replaces all rows, and addItem appends one row at the
 * end.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.presentation.interfaces.OnSelectedPlaceClickListener
import kotlinx.android.synthetic.main.item_selected_place.view.*

class SelectedPlacesAdapter(var items: ArrayList<ApartmentAttributeApp>, val context: Context? ,val listener: OnSelectedPlaceClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val currentItem = items[position]
        view.place_tv.text = currentItem.name
        view.remove_place.setOnClickListener {
            items.removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one shift up by one, so they are rebound to refresh their
            // positions.
            notifyItemRangeChanged(position, itemCount)
            listener.onRemovePlaceClicked(currentItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_place, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Copies into the adapter's own list instead of keeping the argument.
    fun addItems(items: ArrayList<ApartmentAttributeApp>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(place: ApartmentAttributeApp) {
        items.add(place)
        notifyItemInserted(items.size - 1)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view: View = view
    }
}
