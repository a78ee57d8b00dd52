/*
 * Shows an apartment's name and address in a menu sheet and sends its two buttons back to the
 * hosting MapsActivity. The apartment arrives as a JSON string in the arguments and is parsed in
 * onCreate, which runs before onViewCreated reads it.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.velberio.App
import com.velberio.R
import com.velberio.data.app.ApartmentApp
import com.velberio.presentation.activity.MapsActivity
import kotlinx.android.synthetic.main.fragment_menu_apartment.*
import javax.inject.Inject

/**
 * Menu sheet of an apartment card, opened by MapsActivity.openMenuApartment with the apartment as
 * JSON under "APARTMENT".
 */
class MenuApartmentFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Stays null when the fragment has no arguments, and then the title and address views are
     * given null.
     */
    private var apartment: ApartmentApp? = null

    override fun getLayoutId() = R.layout.fragment_menu_apartment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        arguments?.let {
            // Gson builds the ApartmentApp from the string stored under this key.
            apartment = Gson().fromJson(it.getString("APARTMENT"), ApartmentApp::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        menu_apartment_title.text = apartment?.apartmentName
        menu_apartment_address.text = apartment?.fullAddress

        // closeComplain keeps the dark overlay while this sheet stays expanded.
        menu_apartment_complain.setOnClickListener {
            (activity as MapsActivity).openComplain()
        }
        // Each click casts the host to MapsActivity, so any other host throws ClassCastException
        // here.
        btn_close.setOnClickListener {
            (activity as MapsActivity).closeMenuApartment()
        }
    }
}
