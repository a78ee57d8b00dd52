/*
 * Fills the settings screen's name, phone and email fields from the view model's user info, and
 * handles the back and logout buttons. In onCreate the fragment injects its dependencies and then
 * builds the view model. onViewCreated wires the buttons, starts observing, and only then asks the
 * view model for user info, so the observer is already attached when the result arrives.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.domain.CardsViewModel
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.MapsActivity
import javax.inject.Inject

class SettingsFragment : BaseFragment() {

    private val phonePrefix = "7"

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var preferencesManager: PreferencesManager
    private lateinit var viewModel: CardsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the next line, because reading viewModelFactory before it is
        // set throws.
        App.component.inject(this)
        // The view model is scoped to this fragment, so it outlives configuration changes of the
        // fragment.
        viewModel = ViewModelProvider(this, viewModelFactory).get(CardsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be MapsActivity; under any other host this cast throws.
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            (activity as MapsActivity).closeSettings()
        }
        requireView().findViewById<TextView>(R.id.logout).setOnClickListener {
            // Stored preferences are cleared first, then authorization opens, then finishAffinity
            // closes this activity and those below it in the task.
            preferencesManager.clearAll()
            AuthorizationActivity.openAuthorizationActivity(requireContext())
            activity?.finishAffinity()
        }
        observeViewModel(viewModel)
        viewModel.getUserInfo()
    }

    private fun observeViewModel(viewModel: CardsViewModel) {
        viewModel.userInfoLiveData.observe(viewLifecycleOwner, Observer { shortClientApp ->
            if(shortClientApp == null) return@Observer
            // A null field is shown as an empty box.
            requireView().findViewById<EditText>(R.id.name_et).setText(shortClientApp.firstname ?: "")
            requireView().findViewById<EditText>(R.id.lastname_et).setText(shortClientApp.lastname ?: "")
            requireView().findViewById<EditText>(R.id.middlename_et).setText(shortClientApp.middlename ?: "")
            requireView().findViewById<EditText>(R.id.phone_et).setText(shortClientApp.phoneNumber ?: "")
            requireView().findViewById<EditText>(R.id.email_et).setText(shortClientApp.email ?: "")
            // Consuming the value keeps a recreated view from refilling its fields with the old
            // user info.
            viewModel.userInfoLiveData.postValue(null)
        })
    }

    override fun getLayoutId() = R.layout.fragment_settings
}
