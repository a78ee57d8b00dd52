package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberio.R
import com.velberio.common.GpsHelper
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.adapter.AddressSearchAdapter
import com.velberio.presentation.adapter.MainApartmentsAdapter
import com.velberio.presentation.adapter.ReservationsAdapter
import com.velberio.presentation.adapter.TTLlockAdapter
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.fragment.FaqMenuFragment
import com.velberio.presentation.fragment.FavoriteFragment
import com.velberio.presentation.fragment.FinalFragment
import com.velberio.presentation.fragment.HistoryFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.fragment.SettingsFragment
import com.velberio.presentation.fragment.WelcomeFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import com.mironex.common.hideKeyboard
import com.squareup.picasso.Picasso
import javax.inject.Inject

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, OnGpsListener, OnApartmentClickListener, OnAddressClickListener {

    @Inject
    lateinit var gpsHelper: GpsHelper

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var picasso: Picasso

    var isNeedUpdate = true

    private var bookState = NOTHING

    var adapterReservation: ReservationsAdapter? = null
    private var adapterAddresses: AddressSearchAdapter? = null
    lateinit var adapterMainApartment: MainApartmentsAdapter
    lateinit var adapterClusterApartment: MainApartmentsAdapter
    private var ttlLockAdapter: TTLlockAdapter? = null

    private lateinit var viewModel: MapsViewModel
    private var mapHelper: MapHelper? = null
    private var apartmentFragment: ApartmentFragment? = null
    var apartmentBookingFragment: ApartmentBookingFragment? = null
    private var finalFragment: FinalFragment? = null
    private var menuFragment: MenuFragment? = null
    private var welcomeFragment: WelcomeFragment? = null
    private var menuHistoryFragment: HistoryFragment? = null
    private var menuFavoriteFragment: FavoriteFragment? = null
    private var menuSettingsFragment: SettingsFragment? = null
    private var menuFaqFragment: FaqMenuFragment? = null

    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMenuAction: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>

    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioMenuApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioComplain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>

    lateinit var sheetBehavioFilters: BottomSheetBehavior<FrameLayout>

    lateinit var sheetBehavioApartmentBooking: BottomSheetBehavior<FrameLayout>
    private var map: GoogleMap? = null

    // Меню апартамента
    private var currentApartment: ApartmentApp? = null

    // Текущая позиция
    private var currentLatLng: LatLng? = null

    private var isComplainOpened = false

    private var serverTimeInMillis: Long = 0

    /**
     * Presumably counted in minutes, since reservation data was last received.
     */
    private var countOfMinutesFromLastReservationData = 0
    /**
     * Handlers built without a looper bind to the thread that constructs the activity, so their
     * callbacks run on that thread.
     */
    private var moderationHandler = Handler()
    private var addressHandler = Handler()
    private var reservationHandler = Handler()
    private var reservation30MinHandler = Handler()
    private val UPDATE_RESERVATION_TIME_PERIOD: Long = 60 * 1000
    /**
     * 60 * 1000 * 5 = 300,000 ms, which is five minutes.
     */
    private val UPDATE_RESERVATION_TIME_30_MIN_PERIOD: Long = 60 * 1000 * 5
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in an Int, whose limit is about 2.1 billion.
     */
    private val ONE_DAY = 24 * 60 * 60 * 1000
    private var elevationMin = 0f

    /**
     * Drives the full booking sheet. Expanding it pushes the main and cluster sheets down, and
     * hiding it restores them.
     */
    private val apartmentBookingSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(p0: View, p1: Int) {
            when (p1) {
                // Slides are hidden while the sheet moves and shown again once it settles as
                // expanded or collapsed.
                BottomSheetBehavior.STATE_DRAGGING -> {
                    apartmentBookingFragment?.hideSlides()
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                    apartmentBookingFragment?.hideSlides()
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    apartmentBookingFragment?.let {
                        it.getBookedLayout()?.scrollTo(0, 0)
                        it.getBookedLayout()?.visible()
                        it.getSlideLayout()?.visible()
                    }
                    showMiniApartmentBooking(false, false)
                    // A zero peek height keeps the main sheet fully off screen while the booking
                    // sheet is expanded.
                    sheetBehaviorMain.peekHeight = 0.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    apartmentBookingFragment?.showSlides()
                }
                // When collapsed, only the mini booking view is shown. The keyboard is closed so
                // it cannot cover the mini view.
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    this@MapsActivity.hideKeyboard()
                    apartmentBookingFragment?.let {
                        it.getBookedLayout()?.gone()
                        it.getSlideLayout()?.gone()
                    }
                    showMiniApartmentBooking(true, true)
                    apartmentBookingFragment?.showSlides()
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    // Restores the 75 dp peek so the main sheet is reachable again once booking is
                    // dismissed.
                    sheetBehaviorMain.peekHeight = 75.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    // Clears the reservation highlight, since no reservation is open any more.
                    adapterReservation?.unselectedAll()
                }
            }
        }

        // The slide offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), so the
        // alpha tracks how far the sheet is pulled up.
        override fun onSlide(p0: View, px: Float) {
            apartmentBookingFragment?.let {
                if (it.getBookedLayout() != null) {
                    // Fade the booked layout in as the sheet is pulled up
                    val layout = it.view!!.findViewById<ConstraintLayout>(R.id.apartment_booked_layout)
                    layout?.alpha = px
                    showMiniApartmentBooking(false, false)
                }
            }
            // Acts only for offsets strictly between 0 and 0.3, the first part of the pull from
            // collapsed towards expanded.
            if (px > 0 && px < 0.3) {
                showMiniApartmentBooking(false, false)
                apartmentBookingFragment?.getBookedLayout()
            }
        }
    }

    /**
     * Drives the mini booking sheet. Its expanded state matches the collapsed state of the full
     * sheet: detailed layouts gone, mini view shown.
     */
    private val apartmentBookingSheetMiniCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(p0: View, p1: Int) {
            when (p1) {
                BottomSheetBehavior.STATE_DRAGGING -> apartmentBookingFragment?.hideSlides()
                BottomSheetBehavior.STATE_SETTLING -> apartmentBookingFragment?.hideSlides()
                BottomSheetBehavior.STATE_EXPANDED -> {
                    this@MapsActivity.hideKeyboard()
                    apartmentBookingFragment?.let {
                        it.getBookedLayout()?.gone()
                        it.getSlideLayout()?.gone()
                    }
                    showMiniApartmentBooking(true, true)
                    sheetBehaviorMain.peekHeight = 0.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    apartmentBookingFragment?.showSlides()
                }
                // Same restore as hiding the full booking sheet: 75 dp main peek and no selected
                // reservation.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    sheetBehaviorMain.peekHeight = 75.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    adapterReservation?.unselectedAll()
                }
            }
        }

        // Any movement of the mini sheet hides the detailed layouts. Nothing changes when the
        // booked layout is absent.
        override fun onSlide(p0: View, px: Float) {
            apartmentBookingFragment?.let {
                it.getBookedLayout()?.let { bookedLayout ->
                    bookedLayout.gone()
                    it.getSlideLayout()?.gone()
                }
            }
        }
    }

    companion object {

        val CONTRACT_REQUEST = 100
        val PAYMENT_CARD_REQUEST = 101
        val CURRENT_ORDER_ID = "CURRENT_ORDER_ID"
        /**
         * Values for bookState, which starts at NOTHING.
         */
        const val NOTHING = 0
        const val WAITING = 1
        const val BOOKED_NOT_ENTERED = 2
        const val BOOKED_ENTERED = 3

        fun startMainActivity(context: Context?) {
            val intent = Intent(context, MapsActivity::class.java)
            // If an instance is already in the task, the activities above it are cleared rather
            // than a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context?.startActivity(intent)
        }

        /**
         * -1 means no reservation is selected. It is kept in the companion, so it is shared by
         * every instance.
         */
        var lastSelectedReservationId = -1
    }
}
