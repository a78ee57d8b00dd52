/*
 * Renders each entry of all as a card row, with a null entry turned into an add-card row. In edit
 * mode a row shows a delete button and has no row click. Otherwise it shows the chosen marker when
 * isSelected is set and reports taps as a choice. Every callback goes to the optional listener
 * with the position captured at bind time.
 */
package com.velberio.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.Card
import com.velberio.presentation.interfaces.CardListener
import kotlinx.android.synthetic.main.item_card.view.*

class CardsAdapter(
    var all: ArrayList<Card>,
    var listener: CardListener?
) : RecyclerView.Adapter<CardsAdapter.MultiViewHolder>() {

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * position is captured in the click lambdas, so after items move the listener still gets
         * the old index until the row is rebound.
         */
        fun bind(card: Card?, position: Int) {
            itemView.run {
                if (card == null) {
                    add_card_layout.visible()
                    card_info_layout.gone()
                    add_card_layout.setOnClickListener {
                        listener?.addCardClicked()
                    }
                } else {
                    add_card_layout.gone()
                    card_info_layout.visible()
                    if (card.isEditMode) {
                        chosen_card.gone()
                        delete_card.visible()
                        // Clears any row click left from an earlier bind of this recycled view, so
                        // in edit mode only the delete button reacts.
                        setOnClickListener(null)
                        delete_card.setOnClickListener {
                            listener?.deleteCardClicked(position)
                        }
                    } else {
                        if (card.isSelected) {
                            chosen_card.visible()
                        } else {
                            chosen_card.gone()
                        }
                        delete_card.gone()
                        setOnClickListener {
                            listener?.chooseCardClicked(position)
                        }
                    }
                    card_tv.text = card.maskedPan
                }

            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MultiViewHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_card, viewGroup, false)
        return MultiViewHolder(v)
    }

    override fun onBindViewHolder(multiViewHolder: MultiViewHolder, position: Int) {
        multiViewHolder.bind(all[position], position)
    }

    override fun getItemCount(): Int {
        return all.size
    }

}
