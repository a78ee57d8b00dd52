package com.velberio.presentation.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.velberio.App
import com.velberio.R
import com.velberio.common.gone
import com.velberio.presentation.activity.FixFlawsActivity
import com.velberio.presentation.activity.MapsActivity
import kotlinx.android.synthetic.main.fragment_complain.*
import javax.inject.Inject

/**
 * Help sheet opened by MapsActivity.openComplain from the stay sheet, the main menu and the
 * apartment menu. A problem is reported for the stay shown in the stay sheet.
 */
class ComplainFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun getLayoutId() = R.layout.fragment_complain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val apartment = (activity as MapsActivity).getApartmentBookingFragment()?.apartment
        if (apartment == null) {
            complain_report.gone()
        }
        // FixFlawsActivity receives the order id under "ORDER_ID", as from the stay sheet's fix button.
        complain_report.setOnClickListener {
            apartment?.let {
                val intent = Intent(context, FixFlawsActivity::class.java)
                intent.putExtra("ORDER_ID", it.orderId)
                startActivity(intent)
            }
            (activity as MapsActivity).closeComplain()
        }
        btn_close.setOnClickListener {
            (activity as MapsActivity).closeComplain()
        }
    }
}
