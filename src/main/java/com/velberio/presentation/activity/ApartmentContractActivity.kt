/*
 * Shows the reservation contract in a WebView and lets the user either accept it or abandon the
 * order. A touch-blocking progress overlay covers the page while it loads, and the agree button
 * appears only once loading finishes. Accepting posts the agreement through the view model and
 * returns the order id with RESULT_OK. Closing or pressing back cancels the reservation instead,
 * and the screen finishes whichever callback fires.
 */
package com.velberio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.velberio.common.UrlConstants
import com.velberio.App
import com.velberio.R
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.domain.CardsViewModel
import kotlinx.android.synthetic.main.activity_contract.*
import javax.inject.Inject

class ApartmentContractActivity : BaseActivity() {

    lateinit var finalUrl: String

    var orderId: Int = 0

    private lateinit var viewModel: CardsViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun getLayoutId(): Int = R.layout.activity_contract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        viewModel =
            ViewModelProvider(this, viewModelFactory)[CardsViewModel::class.java]
        // The progress overlay swallows touches while it is shown
        progress.setOnTouchListener { _, _ -> true }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorBlack)
            changeStatusBarTextColor(false)
        }

        // Without extras this falls back to 0, and getInt also yields 0 for a missing key, so
        // cancellation and the result then carry order id 0.
        orderId = intent.extras?.getInt(MapsActivity.CURRENT_ORDER_ID) ?: 0

        btn_close.setOnClickListener {
            progress.visible()
            viewModel.cancelReservationNoRefund(orderId, {
                finish()
            }, {
                // The screen finishes on failure too, so a failed cancellation still closes it.
                finish()
                progress.gone()
            })
        }

        progress.visible()
        webview.settings.javaScriptEnabled = true
        webview.webViewClient = object : WebViewClient() {
            // Each link loads inside this same WebView instead of another app, and returning true
            // marks the URL as handled here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = run {
                view.loadUrl(url)
                true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs after every finished page, so the user cannot agree before the
                // contract has shown.
                btn_agree.visible()
                progress.gone()
            }
        }
        webview.loadUrl(UrlConstants.RESERVATION_CONTRACT)

        btn_agree.setOnClickListener {
            viewModel.sendDocAgreement(
                "reservation_contract",
                {
                    val data = Intent()
                    data.putExtra(MapsActivity.CURRENT_ORDER_ID, orderId)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                },
                {
                    // On failure the error text is shown and the screen stays open, so the user
                    // can tap agree again.
                    Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                }
            )
        }
    }

    /**
     * Back mirrors the close button and cancels the reservation first, so this path never sets
     * RESULT_OK for the caller.
     */
    override fun onBackPressed() {
        progress.visible()
        viewModel.cancelReservationNoRefund(orderId, {
            finish()
        }, {
            finish()
            progress.gone()
        })
    }

    companion object {
        const val PHONE = "PHONE"
    }
}
