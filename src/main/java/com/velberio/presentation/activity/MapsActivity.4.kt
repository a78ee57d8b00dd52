package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberio.R
import com.velberio.common.GpsHelper
import com.velberio.common.LocationLiveData
import com.velberio.common.LocationUtils
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.model.Place
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.adapter.AddressSearchAdapter
import com.velberio.presentation.adapter.MainApartmentsAdapter
import com.velberio.presentation.adapter.ReservationsAdapter
import com.velberio.presentation.fragment.FiltersFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.hideKeyboard
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_maps.*

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, OnGpsListener,
    OnApartmentClickListener, OnAddressClickListener {

    var adapterAddresses: AddressSearchAdapter? = null
    var adapterReservation: ReservationsAdapter? = null
    lateinit var adapterMainApartment: MainApartmentsAdapter
    private lateinit var map: GoogleMap
    private var mapHelper: MapHelper? = null
    private var currentLatLng: LatLng? = null
    private val moderationHandler = Handler()
    @Inject
    lateinit var gpsHelper: GpsHelper

    companion object {
        fun startMainActivity(context: Context?) {
            val intent = Intent(context, MapsActivity::class.java)
            // If MapsActivity is already in the task, activities above it are finished; a null
            // context starts nothing.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context?.startActivity(intent)
        }

        val CONTRACT_REQUEST = 1
        val PAYMENT_CARD_REQUEST = 2
        val CURRENT_ORDER_ID = ""
        var lastSelectedReservationId: Int = -1
    }

    private fun setupViews() {


        findViewById<EditText>(R.id.et_search).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing search expands the sheet and swaps the apartment list for the address
                // list.
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_EXPANDED
                delete_search_tv.visible()
                search_layout.visible()
                rv_apartments.gone()
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the pending lookup, so fast typing sends one request,
                // 1000 ms after the last change.
                addressHandler.removeCallbacksAndMessages(null)
                // Lookup needs at least 6 characters; shorter or cleared text only cancels what
                // was queued.
                if (!s.isNullOrEmpty() && s.length > 5) {
                    addressHandler.postDelayed(Runnable {
                        viewModel.getAddressInfo(s)
                    }, 1000)
                }
            }

        })

        delete_search_tv.setOnClickListener {
            // Cancel first so a queued lookup cannot reopen results after the field is cleared.
            addressHandler.removeCallbacksAndMessages(null)
            delete_search_tv.gone()
            et_search.setText("")
            search_layout.gone()
            rv_apartments.visible()
            this.hideKeyboard()
        }

        adapterAddresses = AddressSearchAdapter(arrayListOf(), this, this)
        rv_addresses.layoutManager = LinearLayoutManager(this)
        rv_addresses.adapter = adapterAddresses
        // Preset addresses listed before any search is made
        val place1 = Place().apply {
            address = "Метро Белорусская"
            latitude = 55.777472
            longitude = 37.5828525
        }
        val place2 = Place().apply {
            address = "ул. Белокаменная 24/5"
            latitude = 55.4733186
            longitude = 37.8006115
        }
        val place3 = Place().apply {
            address = "проспект Мечникова, 40"
            latitude = 59.987509
            longitude = 30.397387
        }
        val place4 = Place().apply {
            address = "Дунайский проспект, 27"
            latitude = 59.832111
            longitude = 30.364347
        }
        adapterAddresses?.addItems(arrayListOf(place1, place2, place3, place4))


        btn_filters.setOnClickListener {
            val fragment = FiltersFragment()
            // Replace, not add, so repeated presses keep one filters fragment in the container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.containerFilters, fragment).commit()

            sheetBehavioFilters.state = BottomSheetBehavior.STATE_EXPANDED
        }

        btn_menu.setOnClickListener {
            openMenu()
        }


    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The callback gets one cluster's apartments and opens them in their own sheet.
        mapHelper = MapHelper(map) {
            adapterClusterApartment.addItems(it)
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_EXPANDED
        }

        btn_my_loc.setOnClickListener {
            mapHelper?.setCameraOnMe()
            currentLatLng?.let {
                val apartmentFilter = ApartmentFilterRequest().apply {
                    lat = it.latitude
                    lng = it.longitude
                }

                viewModel.getApartments(apartmentFilter)
            }
            // Cleared after every press, so a later press only recenters the camera until a new
            // position is stored.
            currentLatLng = null
        }
        // Without permission, GPS is enabled later from onRequestPermissionsResult.
        if (LocationUtils.isHasPermissions(this)) {
            gpsHelper.turnGpsOn(this, this)
        } else {
            LocationUtils.requestPermission(this)
        }
    }

    override fun gpsStatus(isGPSEnable: Boolean) {
        if (isGPSEnable) {
            // With GPS off, location is never observed and apartments are not loaded.
            initLocationLiveData()
        }
    }

    private fun initLocationLiveData() {
        // Hidden again by either the apartments or the error observer.
        progress.visible()
        val locationLiveData = LocationLiveData(this)
        locationLiveData.observe(this) { location: Location? ->
            location ?: return@observe
            // One-shot: the first non-null fix loads apartments and stops observing, so later
            // fixes never re-query; null values are skipped and observing continues.
            locationLiveData.removeObservers(this)
            mapHelper?.setCurrentLocation(location)
            mapHelper?.setApartmentClickListener(this)
            val apartmentFilter = ApartmentFilterRequest().apply {
                lat = location.latitude
                lng = location.longitude
            }
            viewModel.getApartments(apartmentFilter)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request 1000 turns GPS on; a denial or an empty result array leaves
        // location off.
        if (requestCode == 1000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsHelper.turnGpsOn(this, this)
        }

    }

    private fun observeViewModel(viewModel: MapsViewModel) {

        viewModel.apartmentsLiveData.observe(this) {
            progress.gone()
            adapterMainApartment.addItems(it)
            // Each new batch is shown from the top.
            rv_apartments.scrollToPosition(0)
            mapHelper?.setApartmentsMarkers(it)
        }

        viewModel.addressSearchLiveData.observe(this) {
            search_layout.visible()
            rv_apartments.gone()
            // An empty result hides both lists and shows only the failure message.
            if (it.isEmpty()) {
                search_failed.visible()
                rv_addresses.gone()
                rv_apartments.gone()
            } else {
                search_failed.gone()
                rv_addresses.visible()
                adapterAddresses?.addItems(it)
            }
        }

        viewModel.errorLiveData.observe(this) {
            progress.gone()
        }

        // Statuses 1 and 2 toggle the moderation view, -1 and 4 show the demo view, and any other
        // value leaves the screen unchanged.
        viewModel.moderationStatusLiveData.observe(this) {
            when (it) {
                1 -> {
                    btn_menu.gone()
                    demo_view.gone()
                    on_moderation_view.visible()
                    startModerationHandler()
                }
                2 -> {
                    btn_menu.visible()
                    demo_view.gone()
                    on_moderation_view.gone()
                    // Drops anything still queued on moderationHandler before the success dialog
                    // opens.
                    moderationHandler.removeCallbacksAndMessages(null)
                    openDialogSuccessModeration()
                }
                -1 -> {
                    btn_menu.gone()
                    demo_view.visible()
                    on_moderation_view.gone()
                }
                4 -> {
                    btn_menu.gone()
                    demo_view.visible()
                    on_moderation_view.gone()
                    // Unlike -1, status 4 also sends the user to registration.
                    RegistrationActivity.openRegistrationActivity(this, true)
                }
            }
        }

        viewModel.currentReservationsLiveData.observe(this) {
            adapterReservation?.addItems(it)
        }

    }
}
