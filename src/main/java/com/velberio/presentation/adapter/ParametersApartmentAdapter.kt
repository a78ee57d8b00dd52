/*
 * Binds a list of Parameter entries into RecyclerView rows, each showing a name and an optional
 * icon loaded through the injected Picasso instance. The adapter owns the items list that
 * onBindViewHolder and getItemCount both read. addItems replaces that list's contents in place,
 * then tells the view to rebind. Rows are inflated from one layout and wrapped in a plain holder,
 * so binding reaches child views through synthetic properties on itemView.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.data.model.Parameter
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_parameter_apartment.view.*

class ParametersApartmentAdapter(
    var items: ArrayList<Parameter>,
    val context: Context?,
    val picasso: Picasso
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // Rows are recycled, so each bind must set or clear the icon; otherwise a reused row could
    // keep an earlier row's image.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val parameter = items[position]
        holder.itemView.run {
            parameter_tv.text = parameter.name
            // An empty image string skips loading and clears the icon; only the name is bound.
            if (items[position].image.isNotEmpty())
                // Try the offline cache first, then fall back to loading from the network
                picasso
                    .load(items[position].image)
                    .fit()
                    .centerInside()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(this.icon_parameter,
                        object : com.squareup.picasso.Callback {
                            override fun onSuccess() {

                            }

                            override fun onError() {
                                // The second attempt drops the OFFLINE policy so Picasso may fetch
                                // from the network, keeping the same fit and centering.
                                picasso.load(items[position].image).fit()
                                    .centerInside().into(
                                        icon_parameter,
                                        object :
                                            Callback {
                                            override fun onSuccess() {

                                            }

                                            override fun onError() {
                                                // Both attempts failed, and the failure is only
                                                // logged at verbose level.
                                                Log.v("Picasso", "Could not fetch image")
                                            }

                                        })
                            }

                        })
            else icon_parameter.setImageDrawable(null)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_parameter_apartment, parent, false)
        return ViewHolder(view)


    }

    override fun getItemCount(): Int = items.size


    class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    fun addItems(items: ArrayList<Parameter>) {
        /**
         * The list is changed in place, so the argument must be a different list; passing
         * this.items itself would clear it before copying, leaving no rows.
         */
        this.items.clear()
        this.items.addAll(items)
        /**
         * No per-item diff is computed, so every visible row is rebound.
         */
        notifyDataSetChanged()
    }

}
