/*
 * Hosts the card list and the add/edit card screens in one container and reports RESULT_OK or
 * RESULT_CANCELED to its caller. onCreate reads IS_NEED_RESULT and the order id from the intent.
 * It then shows CardsFragment only on a fresh start, because fragments come back on their own
 * after recreation. Add/edit screens go on the back stack above the list, and pressing back while
 * the list is shown finishes as cancelled.
 */
package com.velberio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.velberio.R
import com.velberio.data.model.Card
import com.velberio.presentation.fragment.AddEditCardFragment
import com.velberio.presentation.fragment.CardsFragment

class PaymentCardsActivity : BaseActivity() {

    var isNeedResult = false
    var orderId = 0

    companion object {
        const val IS_NEED_RESULT = "IS_NEED_RESULT"

        const val SELECTED_BINDING_ID = "SELECTED_BINDING_ID"
    }

    override fun getLayoutId() = R.layout.activity_payment_cards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar colour and text changes are only applied on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorWhite)
            changeStatusBarTextColor(true)
        }

        // Missing extras fall back to false and 0.
        isNeedResult = intent.extras?.getBoolean(IS_NEED_RESULT, false) ?: false
        orderId = intent.extras?.getInt(MapsActivity.CURRENT_ORDER_ID, 0) ?: 0

        // Skipped on recreation so a second list fragment is not stacked over the restored one.
        if (savedInstanceState == null) {
            openCardsFragment()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun openCardsFragment() {
        val fragment = CardsFragment()
        val args = Bundle()
        args.putBoolean(IS_NEED_RESULT, isNeedResult)
        fragment.arguments = args

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, "CARDS")
                .commit()
    }

    fun openCardAddEditFragment(card: Card?) {
        val fragment = AddEditCardFragment()

        // With a null card no arguments are set; otherwise the card is passed as a Serializable
        // under "CARD".
        if (card != null) {
            val args = Bundle()
            args.putSerializable("CARD", card)

            fragment.arguments = args
        }

        supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun onBackPressed() {
        // From the list, back finishes with RESULT_CANCELED; from add/edit, the default handling
        // pops back to the list.
        if (supportFragmentManager.findFragmentById(R.id.container) is CardsFragment)
            finishWithFailedResult()
        else
            super.onBackPressed()
    }

    fun finishWithResult() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun finishWithFailedResult() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    fun orderPayment(bindingId: String) {

    }
}
