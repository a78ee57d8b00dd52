/*
 * Lists apartment rules in a RecyclerView, each row showing the rule's name and an icon loaded
 * through the injected Picasso instance. Rows are inflated with the constructor's context, not the
 * parent's. Each bind starts its own image request for that row's icon_rule view, and a failed
 * load leaves the row's text unchanged.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velberio.R
import com.velberio.data.app.ApartmentAttributeApp
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_rule_apartment.view.*

class RulesApartmentAdapter (
    private val context: Context?,
    var all: ArrayList<ApartmentAttributeApp>,
    var picasso: Picasso
) : RecyclerView.Adapter<RulesApartmentAdapter.RuleViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RuleViewHolder {
        return RuleViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_rule_apartment,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(multiViewHolder: RuleViewHolder, position: Int) {
        val currentItem = all[position]
        multiViewHolder.bind(currentItem, position)
    }

    override fun getItemCount() = all.size

    inner class RuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(rule: ApartmentAttributeApp, position: Int) {
            itemView.apply {
                rule_tv.text = rule.name
                // Tries the cache only first, then the network on failure. With an empty icon
                // nothing is loaded and icon_rule is cleared.
                if (rule.icon.isNotEmpty()) picasso.load(rule.icon)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(icon_rule, object: Callback {
                        override fun onSuccess() {}

                        // Runs when the offline request cannot serve the icon from cache. This
                        // second request has no network policy set, so Picasso may fetch the icon
                        // over the network.
                        override fun onError() {
                            //Try again online if cache failed
                            picasso.load(rule.icon)
                                .into(icon_rule, object: Callback {
                                    override fun onSuccess() {}

                                    override fun onError() {
                                        // The final failure is only logged at verbose level, and
                                        // this code sets no fallback image.
                                        Log.v("Picasso","Could not fetch image")
                                    }
                                })
                        }
                    })
                else icon_rule.setImageDrawable(null)
            }
        }
    }
}
