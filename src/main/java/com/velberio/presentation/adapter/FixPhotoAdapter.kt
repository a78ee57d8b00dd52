/*
 * Shows picked photo files together with an "add photo" cell, with null entries marking the add
 * cell. getItemViewType turns null into ADD and a File into PHOTO. onCreateViewHolder inflates the
 * matching layout for each type. onBindViewHolder wires the add cell to onAddPhotoClicked and each
 * photo's delete button to onDeletePhotoClicked with its position. The adapter does not change
 * items itself; addItems replaces them and redraws.
 */
package com.velberio.presentation.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velberio.R
import com.velberio.presentation.interfaces.PhotoClickListener

import kotlinx.android.synthetic.main.item_photo_add.view.*
import kotlinx.android.synthetic.main.item_photo_fix.view.*

import java.io.File

/**
 * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
 */
const val ADD = 1
const val PHOTO = 0

class FixPhotoAdapter(
    var items: ArrayList<File?>,
    val callback: PhotoClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than ADD, in practice PHOTO, gets the photo layout.
        if (viewType == ADD) {
            return ViewHolder(
                inflater.inflate(
                    R.layout.item_photo_add,
                    parent,
                    false
                )
            )
        }
        return ViewHolder(
            inflater.inflate(
                R.layout.item_photo_fix,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.size

    // A null entry stands for the "add photo" cell
    override fun getItemViewType(position: Int): Int {
        // For example, [fileA, fileB, null] gives types 0, 0, 1, so the add cell appears wherever
        // the null sits, here last.
        if (items[position] == null) return ADD
        return PHOTO
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            null -> {
                holder.itemView.add_layout.setOnClickListener {
                    callback.onAddPhotoClicked()
                }
            }
            else -> {
                Glide
                    .with(holder.itemView)
                    .load(Uri.fromFile(item))
                    .into(holder.itemView.fix_iv)
                holder.itemView.fix_delete.setOnClickListener {
                    // The index passed is the one captured at bind time.
                    callback.onDeletePhotoClicked(position)
                }
            }
        }
    }

    /**
     * Any nulls in the new list become add cells.
     */
    fun addItems(items: ArrayList<File?>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
