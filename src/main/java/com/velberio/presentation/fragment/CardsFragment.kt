/*
 * Shows the host PaymentCardsActivity's saved cards, lets the user pick one to pay for the
 * activity's order, delete cards in an edit mode, or cancel the reservation with back. onResume
 * asks the view model for cards. The cards observer rebuilds the list with a trailing null entry
 * and gives it to CardsAdapter, which reports clicks back through the CardListener methods.
 * Payment and error results arrive through LiveData observers that hide the progress overlay. Each
 * observer resets its LiveData to null after handling a value. Deletions are collected locally and
 * sent together when the user saves.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.Card
import com.velberio.data.api.PaymentRequest
import com.velberio.domain.CardsViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.activity.PaymentCardsActivity
import com.velberio.presentation.adapter.CardsAdapter
import com.velberio.presentation.interfaces.CardListener

import javax.inject.Inject

class CardsFragment : BaseFragment(), CardListener {

	/**
	 * Holds the shown cards followed by one null entry, so its size is one more than the number of
	 * real cards.
	 */
	var cards = arrayListOf<Card?>()
	/**
	 * Holds placeholder cards that carry only a binding id, collected by deleteCardClicked until
	 * save sends them.
	 */
	var deletedCards = arrayListOf<Card>()
	var isNeedResult: Boolean = false

	@Inject
	lateinit var viewModelFactory: ViewModelProvider.Factory

	@Inject
	lateinit var preferencesManager: PreferencesManager

	private lateinit var viewModel: CardsViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		App.component.inject(this)
		viewModel = ViewModelProvider(this, viewModelFactory)[CardsViewModel::class.java]
		// Requires the host to be PaymentCardsActivity; otherwise this cast throws. The flag only
		// decides whether the pay button is shown.
		isNeedResult = (activity as PaymentCardsActivity).isNeedResult

		arguments?.let {
		}
	}

	override fun getLayoutId(): Int = R.layout.fragment_payment_cards

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The progress overlay swallows all touches while it is shown
		requireView().findViewById<View>(R.id.progress).setOnTouchListener { _: View?, _: MotionEvent? -> true }

		setupViews()
		observeViewModel(viewModel)
	}

	private fun observeViewModel(viewModel: CardsViewModel) {
		viewModel.cardsLiveData.observe(viewLifecycleOwner, Observer { cards ->
			if (cards == null) {
				return@Observer
			} else {
				requireView().findViewById<RecyclerView>(R.id.cards_rv).layoutManager =
					LinearLayoutManager(viewModel.context)
				// Clears the list in place, so any code holding this list object sees the reload.
				this.cards.clear()
				this.cards.addAll(cards)
				this.cards.add(null)
				// The same list object, trailing null included, is passed through an unchecked
				// cast.
				requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter = CardsAdapter(this.cards as ArrayList<Card>, this)
				// The size counts the null entry, so edit shows only with two or more real cards:
				// one card plus null gives 2, which hides it.
				if (this.cards.size < 3) {
					requireView().findViewById<View>(R.id.edit).gone()
				} else {
					requireView().findViewById<View>(R.id.edit).visible()
				}
			}
			// Resetting to null stops a stored list from being applied again; null values return
			// early above.
			viewModel.cardsLiveData.postValue(null)
		})

		viewModel.paymentLiveData.observe(viewLifecycleOwner, Observer { paymentResponse ->
			requireView().findViewById<View>(R.id.progress).gone()
			if (paymentResponse == null) {
				return@Observer
			} else if (paymentResponse.result > 0) {
				openDialogSuccessPayment()
				MapsActivity.lastSelectedReservationId = (activity as PaymentCardsActivity).orderId
			} else {
				openDialogFailPayment()
			}

			viewModel.paymentLiveData.postValue(null)
		})

		viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
			requireView().findViewById<View>(R.id.progress).gone()
			if (error == null) {
				return@Observer
			} else {
				Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
			}

			viewModel.errorLiveData.postValue(null)
		})
	}

	fun openDialogSuccessPayment() {
		val builder = AlertDialog.Builder(requireContext())
		val inflater = layoutInflater
		val dialogLayout: View = inflater.inflate(R.layout.dialog_payment_success, null)
		builder.setView(dialogLayout)
		val dialog = builder.create()
		dialog.show()
		dialogLayout.findViewById<Button>(R.id.payment_dialog_continue)
			.setOnClickListener {
				(activity as PaymentCardsActivity).finishWithResult()
				dialog.dismiss()
			}
	}

	fun openDialogFailPayment() {
		val builder = AlertDialog.Builder(requireContext())
		val inflater = layoutInflater
		val dialogLayout: View = inflater.inflate(R.layout.dialog_payment_fail, null)
		builder.setView(dialogLayout)
		val dialog = builder.create()
		dialog.show()
		dialogLayout.findViewById<Button>(R.id.payment_dialog_continue)
			.setOnClickListener {
				dialog.dismiss()
			}
	}

	private fun setupViews() {
		with(requireView().findViewById<LinearLayout>(R.id.pay_btn)) {
			visibility = if (isNeedResult) View.VISIBLE else View.GONE
		}
		requireView().findViewById<LinearLayout>(R.id.pay_btn).setOnClickListener {
			// Both values must be set for a request: a selected card whose binding id is null
			// yields an empty id and sends nothing.
			var bindingId = ""
			var selected = false

			// The last selected card decides the binding id
			for(card in cards) {
				if(card?.isSelected == true) {
					bindingId = card.bindingId ?: ""
					selected = true
				}
			}

			if(!bindingId.isNullOrEmpty() && selected) {
				requireView().findViewById<View>(R.id.progress).visible()
				val orderId: Int = (activity as PaymentCardsActivity).orderId
				viewModel.payForOrder(PaymentRequest(orderId, bindingId))
			}
		}
		requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
			requireView().findViewById<View>(R.id.progress).visible()
			// Both callbacks navigate back; only the second also hides the progress overlay.
			viewModel.cancelReservationNoRefund((activity as PaymentCardsActivity).orderId, {
				activity?.onBackPressed()
			}) {
				activity?.onBackPressed()
				requireView().findViewById<View>(R.id.progress).gone()
			}
		}
		requireView().findViewById<TextView>(R.id.edit).setOnClickListener {
			requireView().findViewById<View>(R.id.save).visible()
			requireView().findViewById<View>(R.id.edit).gone()
			// Only the flag on each card changes; the adapter is told to redraw every row.
			cards.forEach {
				it?.isEditMode = true
			}
			requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyDataSetChanged()
		}
		requireView().findViewById<TextView>(R.id.save).setOnClickListener {
			requireView().findViewById<View>(R.id.progress).visible()
			// The first callback clears deletedCards and shows edit again if more than one real
			// card remains. The second only hides progress, so the pending deletions are kept for
			// the next save.
			viewModel.deleteCards(
				deletedCards,
				{
					if (cards.size > 2) {
						requireView().findViewById<View>(R.id.edit).visible()
					}
					requireView().findViewById<View>(R.id.save).gone()
					deletedCards.clear()
					requireView().findViewById<View>(R.id.progress).gone()
				},
				{
					requireView().findViewById<View>(R.id.progress).gone()
				}
			)
			// Edit mode ends here, whatever either callback later reports.
			cards.forEach {
				it?.isEditMode = false
			}
			requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyDataSetChanged()
		}
	}

	override fun onResume() {
		super.onResume()
		// Restores the trailing null entry in case it was lost before the reload.
		if (!cards.contains(null)) {
			cards.add(null)
		}
		viewModel.getCards()
	}

	override fun addCardClicked() {
		(activity as PaymentCardsActivity).openCardAddEditFragment(null)
	}

	override fun editCardClicked(position: Int) {

	}

	override fun deleteCardClicked(position: Int) {
		// A null entry gives an empty binding id.
		val deletedCard = Card(cards[position]?.bindingId ?: "", "", "", false, false)
		deletedCards.add(deletedCard)
		cards.removeAt(position)
		requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyItemRemoved(position)
		// Rebinding from the removed position to the end keeps the positions of later rows
		// current.
		requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyItemRangeChanged(position, cards.size)

		// Same threshold as the edit button: with fewer than two real cards left, edit mode is
		// turned off for all rows.
		if (cards.size < 3) {
			cards.forEach {
				it?.isEditMode = false
			}
			requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyDataSetChanged()
		}
	}

	override fun chooseCardClicked(position: Int) {
		// Selection is exclusive: only the card at the clicked position stays selected, and the
		// pay button takes its binding id.
		cards.forEachIndexed() { index, card ->
			card?.isSelected = (index == position)
		}
		requireView().findViewById<RecyclerView>(R.id.cards_rv).adapter?.notifyDataSetChanged()
	}
}
