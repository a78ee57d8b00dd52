/*
 * Shows a fixed set of four bundled drawables, one per item_instagram row, each set by position on
 * that row's image_inst ImageView.
 */
package com.velberio.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R

class InstagramAdapter(
    var items: ArrayList<Int>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        // Overwrites the constructor argument, so the list the caller passed is never shown and
        // the adapter always starts with these four resources.
        items = arrayListOf(
            R.drawable.inst_0,
            R.drawable.inst_1,
            R.drawable.inst_2,
            R.drawable.inst_3,

        )
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val imageView = view.findViewById<ImageView>(R.id.image_inst)
        imageView.setImageResource(items[position])
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_instagram,
            parent,
            false
        )
        return ViewHolder(view)
    }


    override fun getItemCount(): Int = items.size

    /**
     * Clears the list created in init, fills it with the given drawable resource ids, then redraws
     * every row.
     */
    fun addItems(items: ArrayList<Int>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
