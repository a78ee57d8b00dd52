/*
 * Fills the main menu with the user's first name and phone from PreferencesManager, and sends each
 * menu row to the MapsActivity method that opens the matching screen or sheet. The name and phone
 * are read once, when the view is created, so a later change to them shows only after the view is
 * rebuilt.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.presentation.activity.MapsActivity
import kotlinx.android.synthetic.main.fragment_menu.*
import javax.inject.Inject

/**
 * Main menu over the map, shown by MapsActivity.openMenu. Its transparent_dark views are dimmed by
 * MapsActivity while a menu sheet is expanded.
 */
class MenuFragment : BaseFragment() {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    override fun getLayoutId() = R.layout.fragment_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before onViewCreated reads preferencesManager, because the
        // lateinit field throws if it is read while still unset.
        App.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        menu_name.text = preferencesManager.firstname
        menu_phone.text = preferencesManager.phoneNumber

        btn_close.setOnClickListener {
            (activity as MapsActivity).closeMenu()
        }
        menu_faq.setOnClickListener {
            (activity as MapsActivity).openFaq()
        }
        menu_favorite.setOnClickListener {
            (activity as MapsActivity).openFavorite()
        }
        menu_history.setOnClickListener {
            (activity as MapsActivity).openHistory()
        }
        menu_settings.setOnClickListener {
            (activity as MapsActivity).openSettings()
        }
        // The help row opens the same complain sheet that the stay sheet and the apartment menu
        // open.
        menu_help.setOnClickListener {
            (activity as MapsActivity).openComplain()
        }
    }
}
