package com.velberio.presentation.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.App
import com.velberio.R
import com.velberio.common.DateUtils
import com.velberio.common.GpsHelper
import com.velberio.common.LocationLiveData
import com.velberio.common.LocationUtils
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.PreferencesManager
import com.velberio.common.RequestCodes
import com.velberio.common.getBitmapFromVectorDrawable
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.api.wrapper.response.MODERATION_DENIED
import com.velberio.data.api.wrapper.response.MODERATION_ON_CHECK
import com.velberio.data.api.wrapper.response.MODERATION_SKIPPED
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ReservationApp
import com.velberio.data.model.Place
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.adapter.AddressSearchAdapter
import com.velberio.presentation.adapter.MainApartmentsAdapter
import com.velberio.presentation.adapter.ReservationsAdapter
import com.velberio.presentation.adapter.TTLlockAdapter
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.fragment.BookingFragment
import com.velberio.presentation.fragment.ComplainFragment
import com.velberio.presentation.fragment.FaqMenuFragment
import com.velberio.presentation.fragment.FavoriteFragment
import com.velberio.presentation.fragment.FiltersFragment
import com.velberio.presentation.fragment.FinalFragment
import com.velberio.presentation.fragment.HistoryFragment
import com.velberio.presentation.fragment.MenuApartmentFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.fragment.SettingsFragment
import com.velberio.presentation.fragment.WelcomeFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import com.mironex.common.hideKeyboard
import com.squareup.picasso.Picasso
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_maps.*

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, OnGpsListener, OnApartmentClickListener, OnAddressClickListener {

    // Injected by App.component.inject in onCreate; onMapReady and onRequestPermissionsResult use
    // it to switch GPS on, and the result comes back through gpsStatus.
    @Inject
    lateinit var gpsHelper: GpsHelper

    // Supplies MapsViewModel; it must be injected before the ViewModelProvider call in onCreate,
    // or reading this lateinit field throws.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Read for the auth token, the registration flags, the moderation status and the moderation
    // polling period; it is also handed to both apartment adapters.
    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var picasso: Picasso

    // When true, onResume shows the progress overlay and reloads the current reservations; nothing
    // in this class sets it to false.
    var isNeedUpdate = true

    // Holds one of the companion constants NOTHING, WAITING, BOOKED_NOT_ENTERED or BOOKED_ENTERED,
    // and starts at NOTHING.
    var bookState = NOTHING

    // Only unselectAll is called here, when the booking sheet becomes hidden; it stays null until
    // something outside this class assigns it, and every call is null-safe.
    var adapterReservation: ReservationsAdapter? = null
    // Created in setupViews with four preset places; search results from addressSearchLiveData are
    // added to the same adapter.
    private var adapterAddresses: AddressSearchAdapter? = null
    // Adapter for the main apartment list under bottom_sheet_main; apartmentsLiveData adds every
    // loaded batch to it.
    lateinit var adapterMainApartment: MainApartmentsAdapter
    // Same adapter setup as the main list, but it holds only the apartments of a tapped map
    // cluster, which MapHelper's callback in onMapReady adds.
    lateinit var adapterClusterApartment: MainApartmentsAdapter
    // Created first in onCreate, before the layout exists, with the application context; its
    // Bluetooth service is started at once so that lock commands can be sent later.
    var ttlLockAdapter: TTLlockAdapter? = null

    // Assigned in onCreate from the injected factory; each fetch here goes through it and each
    // result returns through the LiveData wired in observeViewModel.
    lateinit var viewModel: MapsViewModel
    // Null until onMapReady runs. Each use goes through ?., so camera, marker and highlight calls
    // made before the map is ready are dropped without error.
    private var mapHelper: MapHelper? = null
    // Replaced by a new ApartmentFragment each time an apartment is opened; showMiniApartment and
    // the apartment sheet callback read its views, and a successful payment removes it and sets it
    // to null.
    private var apartmentFragment: ApartmentFragment? = null
    // Replaced in showReservationFragment; both booking sheet callbacks and
    // showMiniApartmentBooking read its layouts, and every read is null-safe.
    private var apartmentBookingFragment: ApartmentBookingFragment? = null
    private var finalFragment: FinalFragment? = null
    private var menuFragment: MenuFragment? = null
    private var welcomeFragment: WelcomeFragment? = null
    private var menuHistoryFragment: HistoryFragment? = null
    private var menuFavoriteFragment: FavoriteFragment? = null
    private var menuSettingsFragment: SettingsFragment? = null
    private var menuFaqFragment: FaqMenuFragment? = null

    // Each behavior is bound in one of the initBottomScreenManager functions called from onCreate;
    // touching any of them before those calls throws because they are lateinit.
    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMenuAction: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>

    // The apartment detail sheet: 168 dp peek while an apartment is open, 0 when it is closed or a
    // reservation takes over.
    lateinit var sheetBehaviorApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMenuApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorComplain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorBooking: BottomSheetBehavior<FrameLayout>

    // Hosts FiltersFragment; btn_filters expands it and closeFiltersBottomSheet collapses it.
    lateinit var sheetBehaviorFilters: BottomSheetBehavior<FrameLayout>

    // Shows the reservation in ApartmentBookingFragment. It is hideable and has no callback of its
    // own until addCallbackApartmentBooking or addCallbackApartmentMiniBooking adds one.
    lateinit var sheetBehaviorApartmentBooking: BottomSheetBehavior<FrameLayout>
    // Set in onMapReady and passed straight into MapHelper; the rest of the class works through
    // mapHelper.
    private lateinit var map: GoogleMap

    // Меню апартамента
    private var currentApartment: ApartmentApp? = null

    // Текущая позиция
    private var currentLatLng: LatLng? = null

    private var isComplainOpened = false

    private var serverTimeInMillis: Long = 0

    // Counts timer ticks since the reservation data arrived; reservationTimer adds one per tick
    // and uses it to move the server time forward. Only removeReservationHandlers resets it to 0.
    private var countOfMinutesFromLastReservationData = 0
    // Handler() binds to the looper of the thread that builds the activity, so its posts run on
    // the main thread. It carries the delayed moderation check and is cleared in onResume, onPause
    // and on MODERATION_SUCCESS.
    private var moderationHandler = Handler()
    // Cleared when the search is deleted and in onPause, so nothing already queued on it runs
    // after the search box is emptied or the screen goes to the background.
    var addressHandler = Handler()
    // Carries the repeating one-minute reservation tick; reservationTimer, onPause and
    // removeReservationHandlers clear it.
    var reservationHandler: Handler = Handler()
    // Carries the runnable from reservation30MinTimer; only reservation30MinTimer and
    // removeReservationHandlers clear it.
    var reservation30MinHandler: Handler = Handler()
    // Delay between reservation countdown updates (one minute)
    private val UPDATE_RESERVATION_TIME_PERIOD: Long = 60 * 1000
    // 60 * 1000 * 5 = 300 000 ms, that is five minutes.
    val UPDATE_RESERVATION_TIME_30_MIN_PERIOD: Long = 60 * 1000 * 5
    // 24 * 60 * 60 * 1000 = 86 400 000 ms, which still fits in an Int.
    private val ONE_DAY = 24 * 60 * 60 * 1000
    // Stored here so fragments can read and write it through getElevationMin and setElevationMin;
    // the activity itself only keeps it.
    private var elevationMin = 0f

    // Callback for the full reservation view: expanded shows the booked and slide layouts and
    // hides the mini preview, collapsed does the opposite. Callers switch between it and the mini
    // callback with the add/remove methods below; kept in a field so the same instance can be
    // removed again.
    private val apartmentBookingSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // While the sheet moves, the fragment's slides are hidden and are shown again once
                // it settles expanded or collapsed.
                BottomSheetBehavior.STATE_DRAGGING -> {
                    apartmentBookingFragment?.hideSlides()
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                    apartmentBookingFragment?.hideSlides()
                }
                // Expanded: the booked layout is scrolled to the top and shown, and the mini
                // preview disappears at once, without a fade.
                BottomSheetBehavior.STATE_EXPANDED -> {
                    apartmentBookingFragment?.let {
                        it.bookedLayout?.scrollTo(0, 0)
                        it.bookedLayout?.visible()
                        it.slideLayout?.visible()
                    }
                    showMiniApartmentBooking(false, false)
                    // A 0 dp peek together with the collapsed state drops the main list out of
                    // view, so only the reservation sheet stays on screen.
                    sheetBehaviorMain.peekHeight = 0.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    apartmentBookingFragment?.showSlides()
                }
                // Collapsed: the keyboard is hidden, the full layouts are removed from the layout,
                // and the mini preview fades in over 150 ms.
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    this@MapsActivity.hideKeyboard()
                    apartmentBookingFragment?.let {
                        it.bookedLayout?.gone()
                        it.slideLayout?.gone()
                    }
                    showMiniApartmentBooking(true, true)
                    apartmentBookingFragment?.showSlides()
                }
                // Hidden: the main list is brought back with its usual 75 dp peek and any selected
                // reservation in the list is unselected.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    sheetBehaviorMain.peekHeight = 75.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    adapterReservation?.unselectAll()
                }
            }
        }

        // The booked layout's alpha follows the offset, so at offset 0.5 it is half visible; the
        // mini preview is hidden for the whole slide whenever bookedLayout exists.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            apartmentBookingFragment?.let {
                if (it.bookedLayout != null) {
                    // Fade the booked layout in as the sheet is pulled up
                    val layout = it.view!!.findViewById<ConstraintLayout>(R.id.apartment_booked_layout)
                    layout?.alpha = slideOffset
                    showMiniApartmentBooking(false, false)
                }
            }
            // At the very start of a pull (offset between 0 and 0.3) the mini preview is hidden
            // even when bookedLayout is null.
            if (slideOffset > 0 && slideOffset < 0.3) {
                showMiniApartmentBooking(false, false)
                apartmentBookingFragment?.bookedLayout
            }
        }
    }

    // Reverse of the full callback: here the expanded state shows only the mini preview and hides
    // the booked and slide layouts. There is no collapsed branch, so collapsing leaves the views
    // as they were.
    private val apartmentBookingSheetMiniCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> apartmentBookingFragment?.hideSlides()
                BottomSheetBehavior.STATE_SETTLING -> apartmentBookingFragment?.hideSlides()
                BottomSheetBehavior.STATE_EXPANDED -> {
                    this@MapsActivity.hideKeyboard()
                    apartmentBookingFragment?.let {
                        it.bookedLayout?.gone()
                        it.slideLayout?.gone()
                    }
                    showMiniApartmentBooking(true, true)
                    sheetBehaviorMain.peekHeight = 0.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    apartmentBookingFragment?.showSlides()
                }
                // Same restore as the full callback: 75 dp main peek and no selected reservation.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    sheetBehaviorMain.peekHeight = 75.0f.dpToPx(this@MapsActivity).toInt()
                    sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                    sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
                    adapterReservation?.unselectAll()
                }
            }
        }

        // Any movement of the sheet removes the full layouts from the layout, but only while the
        // fragment has a bookedLayout.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            apartmentBookingFragment?.let {
                it.bookedLayout?.let { bookedLayout ->
                    bookedLayout.gone()
                    it.slideLayout?.gone()
                }
            }
        }
    }

    // Request codes, the extra key for the order id, the booking states and a selection id shared
    // by every instance of the screen.
    companion object {

        /**
         * 100 and 101 tell onActivityResult whether a result came from the contract screen or the
         * payment card screen.
         */
        const val CONTRACT_REQUEST = 100
        val PAYMENT_CARD_REQUEST = 101
        /**
         * Extra key for the order id, sent to the contract screen and read back from its result to
         * pass on to the payment card screen.
         */
        val CURRENT_ORDER_ID = "CURRENT_ORDER_ID"
        /**
         * Values stored in bookState.
         */
        const val NOTHING = 0
        const val WAITING = 1
        const val BOOKED_NOT_ENTERED = 2
        const val BOOKED_ENTERED = 3

        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings back an instance of this screen that is already in the
         * task and finishes the activities above it, instead of stacking a new one on top.
         */
        fun startMainActivity(context: Context?) {
            val intent = Intent(context, MapsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context?.startActivity(intent)
        }

        /**
         * -1 means no reservation is selected; because it sits in the companion it outlives a
         * single activity instance within the process.
         */
        var lastSelectedReservationId = -1
    }

    // The order matters: the window flags and the layout come first, injection before the view
    // model, and every sheet behavior before setupViews and the observers, because their listeners
    // use the lateinit behaviors.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built with the application context so the Bluetooth service is not tied to this
        // activity's context.
        ttlLockAdapter = TTLlockAdapter(applicationContext, this)
        ttlLockAdapter?.initBtService()

        setupWindow()

        setContentView(R.layout.activity_maps)
        // Injection happens after setContentView but before any injected field is read.
        App.component.inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(MapsViewModel::class.java)

        // Overlays swallow touches so the map below does not react
        findViewById<View>(R.id.progress).setOnTouchListener { v, event -> true }
        findViewById<View>(R.id.transparent_dark).setOnTouchListener { v, event -> true }


        // All nine sheet behaviors are bound here; setupViews, the observers and the clicks that
        // come later use them.
        initBottomScreenManagerMain()
        initBottomScreenManagerClusterItems()
        initBottomScreenManagerFilters()
        initBottomScreenManagerApartment()
        initBottomScreenManagerApartmentBooking()
        initBottomScreenManagerMenuApartment()
        initBottomScreenManagerComplain()
        initBottomScreenManagerBooking()
        initBottomScreenManagerMenuAction()

        initMainApartmentRecycler()


        setupViews()

        // The cast requires the layout to hold a SupportMapFragment under R.id.map. getMapAsync
        // answers later in onMapReady, so mapHelper is still null at this point.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        observeViewModel(viewModel)


        // The "apartment to show" result is observed just below; LiveData hands over its latest
        // value once the observer is active, so observing after the call misses nothing.
        viewModel.getApartmentsAttributes()
        viewModel.shouldShowApartmentToClient()

        // Opens the apartment sheet for the apartment the server picks, like onApartmentClick but
        // without setting the fragment's mapHelper, clusterItem or bitmap; null values are
        // ignored.
        viewModel.apartmentToShowToClient.observe(this, Observer<ApartmentApp> {
            if(it != null) {
                currentApartment = it
                apartmentFragment = ApartmentFragment()
                val bundle = Bundle()
                // The apartment goes to the fragment as Gson JSON under the "APARTMENT" key, the
                // same key used by onApartmentClick, openMenuApartment and
                // showReservationFragment.
                bundle.putString("APARTMENT", Gson().toJson(it))
                apartmentFragment?.arguments = bundle
                val currentFragment = apartmentFragment
                if (currentFragment != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.containerApartment, currentFragment)
                        .commit()
                }
                // Expanding the detail sheet while collapsing the main list and the cluster list
                // keeps only one large sheet on screen.
                sheetBehaviorApartment.state = BottomSheetBehavior.STATE_EXPANDED
                sheetBehaviorApartment.peekHeight = dpToPx(168f, this).toInt()
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED

                // If the map is not ready yet, mapHelper is null and the camera move and marker
                // highlight are skipped.
                mapHelper?.setCameraOnLocation(LatLng(it.coordinates.lat, it.coordinates.lng))
                mapHelper?.setHighlightedMarker(it)
            }
        })

        // Sends the user to the first registration step still open: no token goes to
        // authorization, unfinished registration goes to registration settings, and an unfinished
        // chat bot or denied moderation goes to registration. In any other case the tap does
        // nothing. openDialogRegister reuses this through callOnClick.
        findViewById<LinearLayout>(R.id.demo_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (preferencesManager.token == null) {
                    AuthorizationActivity.openAuthorizationActivity(this@MapsActivity)
                } else if(preferencesManager.isRegistrationComplete == false){
                    RegistrationSettingsActivity.openRegistrationSettingsActivity(this@MapsActivity)
                } else if(preferencesManager.isRegistrationChatBotComplete == false ||
                    preferencesManager.moderationStatus == MODERATION_DENIED
                ) {
                    RegistrationActivity.openRegistrationActivity(this@MapsActivity)
                }
            }
        })



    }

    // The list starts empty; favorite taps go to the view model and taps by users who are not
    // logged in open the register dialog.
    private fun initMainApartmentRecycler() {
        adapterMainApartment = MainApartmentsAdapter(
            items = ArrayList<ApartmentApp>(),
            context = this,
            picasso = this.picasso,
            callback = this,
            preferencesManager = preferencesManager,
            onFavoriteClicked = { apartmentId, isActive ->
                setFavorite(apartmentId, isActive)
            },
            notAuthorized = {
                openDialogRegister()
            },
        )

        // The layout manager and the adapter are set in two apply blocks on the same RecyclerView.
        findViewById<RecyclerView>(R.id.rv_apartments).apply {
            layoutManager = LinearLayoutManager(
                this@MapsActivity
            )
        }
        findViewById<RecyclerView>(R.id.rv_apartments).apply {
            adapter = adapterMainApartment
        }
    }

    // Lets the layout draw under the status bar: the translucent flag is cleared, the window draws
    // its own bar background in transparent, and LIGHT_STATUS_BAR asks for dark status bar icons
    // over the map.
    private fun setupWindow() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out behind the status bar while
        // keeping the insets steady when system bars change.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    // Collapsing the main sheet ends search mode; it undoes what the et_search focus listener in
    // setupViews did.
    private fun initBottomScreenManagerMain() {
        sheetBehaviorMain = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_main))
        sheetBehaviorMain.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The keyboard is hidden and the focus cleared, so a later tap on the search box
                // fires the focus listener again and expands the sheet.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideKeyboard(this@MapsActivity)
                    (findViewById<EditText>(R.id.et_search) ).clearFocus()
                    findViewById<FrameLayout>(R.id.delete_search_tv).gone()

                    findViewById<LinearLayout>(R.id.search_layout).gone()
                    findViewById<RecyclerView>(R.id.rv_apartments).visible()
                }

            }
        })

        // The sheet can never grow past 97% of the screen height.
        setMaxHeightBottomSheet(findViewById<View>(R.id.bottom_sheet_main))
    }

    // The cluster sheet's callback does nothing; its content comes from MapHelper's cluster
    // callback set in onMapReady.
    private fun initBottomScreenManagerClusterItems() {
        sheetBehaviorClusterItems = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_cluster_items))
        sheetBehaviorClusterItems.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        setMaxHeightBottomSheet(findViewById<View>(R.id.bottom_sheet_cluster_items))

        // A separate adapter instance, so the cluster list and the main list hold different items.
        adapterClusterApartment = MainApartmentsAdapter(
            items = ArrayList<ApartmentApp>(),
            context = this,
            picasso = this.picasso,
            callback = this,
            preferencesManager = preferencesManager,
            onFavoriteClicked = { apartmentId, isActive->
                setFavorite(apartmentId, isActive)
            },
            notAuthorized = {
                openDialogRegister()
            },
        )

        findViewById<RecyclerView>(R.id.rv_apartments_cluster).apply {
            layoutManager = LinearLayoutManager(
                this@MapsActivity
            )
        }
        findViewById<RecyclerView>(R.id.rv_apartments_cluster).apply {
            adapter = adapterClusterApartment
        }
    }

    // Collapsing the filters sheet hides the keyboard that FiltersFragment may have opened.
    private fun initBottomScreenManagerFilters() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_filters)
        sheetBehaviorFilters = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorFilters.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Looks up the same view as bottomSheet above and caps its height.
        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_filters)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    // This sheet hosts the FAQ, favorite, history and settings fragments. Its dim overlays sit
    // inside MenuFragment's view, not the activity's, and their alpha follows the slide offset.
    private fun initBottomScreenManagerMenuAction() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_menu_action)
        sheetBehaviorMenuAction = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorMenuAction.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        // Each menuFragment?.let runs only while a menu is open; the overlays are
                        // removed from the layout once the sheet is collapsed.
                        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
                        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.alpha = slideOffset }
                menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.alpha = slideOffset }
            }
        })

        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_menu_action)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    // The apartment detail sheet switches between the full ApartmentFragment view and a mini
    // preview at the collapsed position.
    private fun initBottomScreenManagerApartment() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_apartment)
        sheetBehaviorApartment = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorApartment.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Collapsed: the full content and the booking views go fully transparent and
                    // the mini preview fades in, so the peek area shows only the preview.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        getApartmentFragment()?.let {
                            it.getApartmentMain()?.alpha = 0f
                            it.getBookingShadow()?.alpha = 0f
                            it.getBookingLayout()?.alpha = 0f
                        }
                        showMiniApartment(true)
                    }
                    // Expanded: the mini preview fades out over 100 ms.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        showMiniApartment(false)
                    }
                }
            }

            // Between collapsed and expanded the offset runs from 0 to 1, so the main content
            // fades in as the sheet rises. The booking views are only faded while apartmentMain
            // exists.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                getApartmentFragment()?.let{
                    it.getApartmentMain()?.let { main ->
                        main.alpha = slideOffset
                        it.getBookingShadow()?.alpha = slideOffset
                        it.getBookingLayout()?.alpha = slideOffset
                    }
                }
                // Any upward movement below an offset of 0.3 hides the mini preview, so it never
                // overlaps the content fading in; it comes back only when the sheet settles
                // collapsed.
                if (slideOffset > 0 && slideOffset < 0.3){
                    showMiniApartment(false)
                }
            }
        })

        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_apartment)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    // Only hideability is set here; without it the STATE_HIDDEN requests in onApartmentClickMarker
    // and the prolongation dialog would not be honored. The state callback is attached by the
    // methods below.
    private fun initBottomScreenManagerApartmentBooking() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_apartment_booking)
        sheetBehaviorApartmentBooking = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorApartmentBooking!!.isHideable = true
    }

    // Adds the mini callback; whichever of the two callbacks is attached decides what the expanded
    // state shows.
    fun addCallbackApartmentMiniBooking(){
        sheetBehaviorApartmentBooking!!.addBottomSheetCallback(apartmentBookingSheetMiniCallback)
    }

    // Adds the full callback; if both callbacks are attached, both run on every state change.
    fun addCallbackApartmentBooking(){
        sheetBehaviorApartmentBooking!!.addBottomSheetCallback(apartmentBookingSheetCallback)
    }

    // Removal uses the same field instance that was added, so the matching callback is removed.
    fun removeCallbackApartmentBooking(){
        sheetBehaviorApartmentBooking!!.removeBottomSheetCallback(apartmentBookingSheetCallback)
    }
    fun removeCallbackApartmentBookingMini(){
        sheetBehaviorApartmentBooking!!.removeBottomSheetCallback(apartmentBookingSheetMiniCallback)
    }

    // Limits the sheet height to 97% of the screen height
    private fun setMaxHeightBottomSheet(bottomSheet: View) {
        // DisplayMetrics is filled from the default display to get the height in pixels.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val layoutParams = bottomSheet.layoutParams
        // For example, heightPixels 2000 gives 2000 * 0.97 = 1940 px; toInt truncates any
        // fraction.
        layoutParams.height = (displayMetrics.heightPixels * 0.97).toInt()
        bottomSheet.layoutParams = layoutParams
    }

    // Shows or hides the reservation's mini preview. With isNeedAnimation a Fade over the fragment
    // root animates just the mini view, 150 ms in and 100 ms out; without it the change is
    // immediate. Any exception, for example when the fragment has no view, is swallowed, so the
    // call then does nothing.
    private fun showMiniApartmentBooking(show: Boolean, isNeedAnimation: Boolean) {
        try {
            if (apartmentBookingFragment != null) {
                if (isNeedAnimation) {
                    val transition: Transition
                    if (show) {
                        transition = Fade()
                        transition.duration = 150
                    } else {
                        transition = Fade()
                        transition.duration = 100
                    }
                    transition.addTarget(R.id.apartment_booking_property_mini_view)
                    // beginDelayedTransition has to run before the visibility change below, so
                    // that change is animated.
                    TransitionManager.beginDelayedTransition(
                        apartmentBookingFragment!!.view!!.findViewById<FrameLayout>(R.id.apartment_booking_root),
                        transition
                    )
                }
                apartmentBookingFragment!!.view!!.findViewById<ConstraintLayout>(R.id.apartment_mini_booking)?.visibility = if(show) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
        }
    }

    // Same as showMiniApartmentBooking but for ApartmentFragment and always animated; exceptions
    // are swallowed here too.
    private fun showMiniApartment(show: Boolean) {
        try {
            if (apartmentFragment != null) {
                val transition: Transition
                if (show) {
                    transition = Fade()
                    transition.duration = 150
                } else {
                    transition = Fade()
                    transition.duration = 100
                }
                transition.addTarget(R.id.apartment_property_mini_view)
                TransitionManager.beginDelayedTransition(
                    apartmentFragment!!.view!!.findViewById<FrameLayout>(R.id.apartment_root),
                    transition
                )
                apartmentFragment!!.view!!.findViewById<ConstraintLayout>(R.id.apartment_mini)?.visibility = if (show) View.VISIBLE else View.GONE
            }
        } catch (e: Exception) {
        }
    }

    // Unlike the menu action sheet, this one dims the activity's own overlays; openMenuApartment
    // makes them visible and the slide offset sets their alpha.
    private fun initBottomScreenManagerMenuApartment() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_menu_apartment)
        sheetBehaviorMenuApartment = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorMenuApartment.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // The collapsed state removes the overlays from the layout as well, so a
                    // drag-down has the same effect as closeMenuApartment.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        findViewById<View>(R.id.transparent_dark).gone()
                        findViewById<View>(R.id.transparent_dark_clickable).gone()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<View>(R.id.transparent_dark).alpha = slideOffset
                findViewById<View>(R.id.transparent_dark_clickable).alpha = slideOffset
            }
        })
    }

    // Same overlay pattern as the apartment menu: alpha follows the slide and collapsing removes
    // the activity's overlays from the layout.
    private fun initBottomScreenManagerBooking() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_booking)
        sheetBehaviorBooking = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorBooking!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)

                        findViewById<View>(R.id.transparent_dark).gone()
                        findViewById<View>(R.id.transparent_dark_clickable).gone()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<View>(R.id.transparent_dark).alpha = slideOffset
                findViewById<View>(R.id.transparent_dark_clickable).alpha = slideOffset
            }
        })
    }

    // Slides and collapses of the complaint sheet drive the overlays inside MenuFragment;
    // openComplain and closeComplain also handle the activity's own overlays.
    private fun initBottomScreenManagerComplain() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_complain)
        sheetBehaviorComplain = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorComplain.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
                        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.alpha = slideOffset }
                menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.alpha = slideOffset }
            }
        })
    }

    // Lets other classes reach the address adapter that setupViews creates; the setter replaces
    // the instance the address observer adds results to.
    fun getAdapterAddresses(): AddressSearchAdapter?{
        return adapterAddresses
    }
    fun setAdapterAddresses(adapterAddresses: AddressSearchAdapter?){
        this.adapterAddresses = adapterAddresses
    }

    // Wires the search box, the search clear button, the preset address list and the filter and
    // menu buttons; it needs sheetBehaviorMain and sheetBehaviorFilters to be bound already.
    private fun setupViews() {


        // Focusing the search box expands the main sheet and swaps the apartment list for the
        // address list; collapsing the main sheet swaps them back.
        findViewById<EditText>(R.id.et_search).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_EXPANDED
                delete_search_tv.visible()
                search_layout.visible()
                rv_apartments.gone()
            }
        }

        et_search.addTextChangedListener(SearchTextWatcher(this))

        // Pending address work is removed first, so nothing already queued runs after the box is
        // emptied and the list switched back.
        delete_search_tv.setOnClickListener {
            addressHandler.removeCallbacksAndMessages(null)
            delete_search_tv.gone()
            et_search.setText("")
            search_layout.gone()
            rv_apartments.visible()
            this.hideKeyboard()
        }

        // The adapter starts empty; the four presets below are added right after.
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
        // Search results from addressSearchLiveData go through the same addItems later.
        adapterAddresses?.addItems(arrayListOf(place1, place2, place3, place4))


        // Each tap builds a new FiltersFragment and replaces the old one in containerFilters
        // before the sheet expands.
        btn_filters.setOnClickListener {
            val fragment = FiltersFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.containerFilters, fragment).commit()

            sheetBehaviorFilters.state = BottomSheetBehavior.STATE_EXPANDED
        }

        btn_menu.setOnClickListener {
            openMenu()
        }


    }

    // MapHelper takes the map and a callback for cluster taps: the cluster's apartments go into
    // the cluster adapter and its sheet expands.
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        mapHelper = MapHelper(map) {
            adapterClusterApartment.addItems(it)
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Moves the camera to the user. If onAddressClick has stored a point, apartments are
        // requested around that point and the point is then cleared, so the next tap only moves
        // the camera.
        btn_my_loc.setOnClickListener {
            mapHelper?.setCameraOnMe()
            currentLatLng?.let {
                val apartmentFilter = ApartmentFilterRequest().apply {
                    lat = it.latitude
                    lng = it.longitude
                }

                viewModel.getApartments(apartmentFilter)
            }
            currentLatLng = null
        }
        // With the location permission GpsHelper is asked to turn GPS on and answers through
        // gpsStatus; without it a permission request is made, and the result comes back in
        // onRequestPermissionsResult.
        if (LocationUtils.isHasPermissions(this)) {
            gpsHelper.turnGpsOn(this, this)
        } else {
            LocationUtils.requestPermission(this)
        }
    }

    // Only an enabled GPS starts location tracking; false is ignored and no apartments are loaded
    // from location.
    override fun gpsStatus(isGPSEnable: Boolean) {
        if (isGPSEnable) {
            initLocationLiveData()
        }
    }

    // Shows the progress overlay and waits for the first non-null fix; apartmentsLiveData or
    // errorLiveData hide the overlay again.
    private fun initLocationLiveData() {
        progress.visible()
        val locationLiveData = LocationLiveData(this)
        locationLiveData.observe(this) { location: Location? ->
            location ?: return@observe
            // Observers are removed after the first fix, so the location drives just one apartment
            // request per call.
            locationLiveData.removeObservers(this)
            mapHelper?.setCurrentLocation(location)
            // The marker click listener is set only here, so marker taps reach
            // onApartmentClickMarker only after the first location fix.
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
        // Only the first grant result is checked; a denial or an empty result array leaves GPS off
        // and loads nothing.
        if (requestCode == RequestCodes.LOCATION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsHelper.turnGpsOn(this, this)
        }

    }

    // Connects every view model stream to the views; each observer is bound to this activity's
    // lifecycle.
    private fun observeViewModel(viewModel: MapsViewModel) {

        // Each batch goes to the main adapter and to MapHelper's markers, and the list is scrolled
        // to the top so the new results show first.
        viewModel.apartmentsLiveData.observe(this) {
            progress.gone()
            adapterMainApartment.addItems(it)
            rv_apartments.scrollToPosition(0)
            mapHelper?.setApartmentsMarkers(it)
        }

        viewModel.addressSearchLiveData.observe(this) {
            search_layout.visible()
            rv_apartments.gone()
            // An empty result shows the "search failed" view and hides both lists; otherwise the
            // results go into the address adapter.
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

        // Errors only hide the progress overlay; nothing is shown to the user here.
        viewModel.errorLiveData.observe(this) {
            progress.gone()
        }

        // Sets the menu button, demo banner and moderation banner for each status; a value outside
        // the four constants changes nothing.
        viewModel.moderationStatusLiveData.observe(this) {
            when (it) {
                MODERATION_ON_CHECK -> {
                    btn_menu.gone()
                    demo_view.gone()
                    on_moderation_view.visible()
                    // Polling continues as a chain: each check is posted once, and every ON_CHECK
                    // answer that comes back posts the next one.
                    startModerationHandler()
                }
                MODERATION_SUCCESS -> {
                    btn_menu.visible()
                    demo_view.gone()
                    on_moderation_view.gone()
                    // Pending checks are removed so polling stops once moderation has passed.
                    moderationHandler.removeCallbacksAndMessages(null)
                    openDialogSuccessModeration()
                }
                MODERATION_SKIPPED -> {
                    btn_menu.gone()
                    demo_view.visible()
                    on_moderation_view.gone()
                }
                MODERATION_DENIED -> {
                    btn_menu.gone()
                    demo_view.visible()
                    on_moderation_view.gone()
                    RegistrationActivity.openRegistrationActivity(this, true)
                }
            }
        }

        // Reservation updates are handled by ReservationsObserver, which receives the view model
        // and this activity.
        viewModel.currentReservationsLiveData.observe(this, ReservationsObserver(viewModel, this))

    }

    // Both apartment adapters send favorite changes here, and they go on to the view model.
    fun setFavorite(apartmentId: Int, isActive: Boolean) {
        viewModel.setFavorite(apartmentId, isActive)
    }

    // Removing callbacks before posting keeps at most one moderation check queued; postDelayed
    // reads checkModerationPeriod in milliseconds.
    private fun startModerationHandler() {
        moderationHandler.removeCallbacksAndMessages(null)
        moderationHandler.postDelayed(
            { viewModel.getModerationStatus() },
            preferencesManager.checkModerationPeriod
        )
    }

    // Stores the picked point for btn_my_loc, collapses the main sheet (which ends search mode)
    // and loads apartments around the address.
    override fun onAddressClick(latLng: LatLng) {
        currentLatLng = latLng
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
        mapHelper?.setCameraOnLocation(latLng)
        val apartmentFilterRequest = ApartmentFilterRequest()
        apartmentFilterRequest.lat = latLng.latitude
        apartmentFilterRequest.lng = latLng.longitude
        viewModel.getApartments(apartmentFilterRequest)
    }


    // Called by showFoundedApartmentsAfterFilters and usable from FiltersFragment to close the
    // filters sheet.
    fun closeFiltersBottomSheet() {
        sheetBehaviorFilters.state = BottomSheetBehavior.STATE_COLLAPSED
    }


    // The dialog is shown before its button listeners are set; that works because the inflated
    // view already exists.
    fun openDialogSuccessModeration() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_moderation_success, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()

        // Adding a card opens the payment cards screen without waiting for a result.
        view.findViewById<Button>(R.id.moderation_success_dialog_add_card)
            .setOnClickListener {
                startActivity(Intent(this, PaymentCardsActivity::class.java))
                dialog.dismiss()
            }
        view.findViewById<Button>(R.id.moderation_success_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    // A single-button notice shown when a disabled apartment is tapped in the list or on the map.
    fun openDialogApartmentLocked() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_apartment_locked, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.apartment_locked_continue)
            .setOnClickListener { dialog.dismiss() }
    }

    // Three ways out: close only dismisses, continue opens the booking sheet for the apartment,
    // and the map button hides the reservation sheet and brings the main list back at 75 dp.
    fun openDialogProlongationReservation(apartment: ApartmentApp) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_prolongation_reservation, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()

        view.findViewById<ImageView>(R.id.btn_close_prolongation_reservation)
            .setOnClickListener {
                dialog.dismiss()
            }
        view.findViewById<Button>(R.id.prolongation_reservation_continue)
            .setOnClickListener {
                openBooking(apartment)
                dialog.dismiss()
            }
        view.findViewById<Button>(R.id.prolongation_reservation_dialog_map)
            .setOnClickListener {
                sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_HIDDEN
                sheetBehaviorMain.peekHeight = dpToPx(75F, this).toInt()
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                dialog.dismiss()
            }
    }

    // setCancelable(false) means a tap outside or back cannot close the dialog, so exactly one of
    // the two callbacks runs before it is dismissed.
    fun openDialogFinishReservation(
        onFinishClicked: () -> Unit,
        onCancelClicked: () -> Unit
    ) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_finish_reservation, null)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.prolongation_finish_continue)
            .setOnClickListener {
                onFinishClicked.invoke()
                dialog.dismiss()
            }
        view.findViewById<Button>(R.id.prolongation_finish_dialog_cancel)
            .setOnClickListener {
                onCancelClicked.invoke()
                dialog.dismiss()
            }
    }

    // Continue replays the demo_view click, which sends the user to the first registration step
    // still open.
    fun openDialogRegister() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_register, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.register_dialog_continue).setOnClickListener {
            findViewById<LinearLayout>(R.id.demo_view).callOnClick()
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.register_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    // An orderId of -1 opens nothing. The confirm button is handled by
    // CancelReservationClickListener, which gets the type (0 by default) and the order id and can
    // dismiss the dialog.
    fun openDialogCancelReservation(orderId: Int, type: Int = 0) {
        if (orderId == -1) return
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_cancel_reservation, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.cancel_dialog_continue)
            .setOnClickListener(CancelReservationClickListener(this, type, orderId, dialog))
        view.findViewById<Button>(R.id.cancel_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    // Resets the search UI the same way the main sheet's collapsed branch does, but expands the
    // main sheet so the filtered results are visible, then loads them.
    fun showFoundedApartmentsAfterFilters(apartmentFilterRequest: ApartmentFilterRequest) {
        closeFiltersBottomSheet()
        findViewById<FrameLayout>(R.id.delete_search_tv).gone()
        findViewById<EditText>(R.id.et_search).setText("")
        findViewById<LinearLayout>(R.id.search_layout).gone()
        findViewById<RecyclerView>(R.id.rv_apartments).visible()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_EXPANDED
        viewModel.getApartments(apartmentFilterRequest)
    }

    // Accessors for fragments that need the current ApartmentFragment; the setter replaces the
    // reference used by showMiniApartment and the detail sheet callback.
    fun getApartmentFragment(): ApartmentFragment? {
        return apartmentFragment
    }

    fun setApartmentFragment(apartmentFragment: ApartmentFragment?) {
        this.apartmentFragment = apartmentFragment
    }

    // The setter replaces the fragment that the booking sheet callbacks and reservationTimer
    // update.
    fun getApartmentBookingFragment(): ApartmentBookingFragment? {
        return apartmentBookingFragment
    }

    fun setApartmentBookingFragment(apartmentBookingFragment: ApartmentBookingFragment?) {
        this.apartmentBookingFragment = apartmentBookingFragment
    }


    // The apartment opened last, whether from the list, a marker or the server's "apartment to
    // show".
    fun getCurrentApartment(): ApartmentApp? {
        return currentApartment
    }

    fun setCurrentApartment(currentApartment: ApartmentApp?) {
        this.currentApartment = currentApartment
    }

    // Plain storage for fragments; the activity does not read the value itself.
    fun getElevationMin(): Float {
        return elevationMin
    }

    fun setElevationMin(elevationMin: Float) {
        this.elevationMin = elevationMin
    }

    // A tap in a list: disabled apartments get the locked dialog; others get a fresh
    // ApartmentFragment that holds the map helper, the selected cluster item and a pin bitmap, and
    // the detail sheet expands.
    override fun onApartmentClick(apartment: ApartmentApp) {
        if (apartment.disabled) {
            openDialogApartmentLocked()
        } else {
            currentApartment = apartment
            apartmentFragment = ApartmentFragment()
            apartmentFragment?.mapHelper = mapHelper
            apartmentFragment?.clusterItem = mapHelper?.selectedItem
            apartmentFragment?.bitmap =
                getBitmapFromVectorDrawable(
                    this,
                    R.drawable.ic_apartment_pin
                )
            // The checked pin is used when the selected marker's apartment id equals
            // apartmentToShow's id; when mapHelper is null both sides are null and compare equal,
            // so the checked pin is used then too.
            if (mapHelper?.selectedItem?.apartment?.id == mapHelper?.apartmentToShow?.id)
                apartmentFragment?.bitmap =
                    getBitmapFromVectorDrawable(
                        this,
                        R.drawable.ic_place_checked
                    )
            // updateCloseListeners is called before the fragment is committed, so it runs before
            // the fragment's view exists.
            apartmentFragment?.updateCloseListeners()
            val bundle = Bundle()
            bundle.putString("APARTMENT", Gson().toJson(apartment))
            apartmentFragment?.arguments = bundle
            apartmentFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerApartment, it)
                    .commit()
            }
            // Expanding while collapsing the main and cluster sheets keeps a single large sheet on
            // screen.
            sheetBehaviorApartment.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehaviorApartment.peekHeight = dpToPx(168F, this).toInt()
            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    // Marker tap variant: the fragment also gets NEED_MINI_APARTMENT, the detail sheet keeps its
    // state and only gets a 168 dp peek, and the reservation sheet is hidden so it does not cover
    // the apartment.
    override fun onApartmentClickMarker(apartment: ApartmentApp) {
        if (apartment.disabled) {
            openDialogApartmentLocked()
        } else {
            currentApartment = apartment
            apartmentFragment = ApartmentFragment()
            apartmentFragment?.mapHelper = mapHelper
            apartmentFragment?.clusterItem = mapHelper?.selectedItem
            apartmentFragment?.bitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_apartment_pin)

            // The selected marker is the apartment currently shown on the map
            if (mapHelper?.selectedItem?.apartment?.id == mapHelper?.apartmentToShow?.id) {
                apartmentFragment?.bitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_place_checked)
            }
            apartmentFragment?.updateCloseListeners()
            val bundle = Bundle()
            bundle.putString("APARTMENT", Gson().toJson(apartment))
            bundle.putBoolean("NEED_MINI_APARTMENT", true)
            apartmentFragment?.arguments = bundle
            apartmentFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerApartment, it).commit()
            }
            // Only the peek changes here, so a collapsed detail sheet rises to 168 dp and shows
            // the mini view instead of expanding.
            sheetBehaviorApartment.peekHeight = dpToPx(168f, this).toInt()

            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    // A new MenuApartmentFragment replaces the old one; the activity overlays are shown, and the
    // sheet callback fades them with the slide.
    fun openMenuApartment(apartment: ApartmentApp) {
        val menuApartmentFragment = MenuApartmentFragment()
        val bundle = Bundle()
        bundle.putString("APARTMENT", Gson().toJson(apartment))
        menuApartmentFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.containerMenuApartment,
                menuApartmentFragment).commit()
        sheetBehaviorMenuApartment.state = BottomSheetBehavior.STATE_EXPANDED
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
    }

    // Closes the sheet and removes the overlays directly, without waiting for the collapsed
    // callback.
    fun closeMenuApartment() {
        sheetBehaviorMenuApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        findViewById<View>(R.id.transparent_dark).gone()
        findViewById<View>(R.id.transparent_dark_clickable).gone()
    }

    // This is the one place the apartment is passed with putSerializable instead of Gson JSON,
    // under the same "APARTMENT" key.
    fun openBooking(apartment: ApartmentApp) {
        val bookingFragment = BookingFragment()
        val bundle = Bundle()
        bundle.putSerializable("APARTMENT", apartment)
        bookingFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.containerBooking, bookingFragment)
            .commit()
        sheetBehaviorBooking.state = BottomSheetBehavior.STATE_EXPANDED
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
    }

    // Mirrors closeMenuApartment for the booking sheet.
    fun closeBooking() {
        sheetBehaviorBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        findViewById<View>(R.id.transparent_dark).gone()
        findViewById<View>(R.id.transparent_dark_clickable).gone()
    }

    // Dims both the menu fragment's overlays and the activity's, at full alpha; a tap on either
    // clickable overlay closes the complaint only while its sheet is expanded.
    fun openComplain() {
        val fragment = ComplainFragment()
        supportFragmentManager.beginTransaction().replace(R.id.containerComplain,
            fragment).commit()
        sheetBehaviorComplain.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.visible() }
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.visible() }
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
        findViewById<View>(R.id.transparent_dark).alpha = 1f
        findViewById<View>(R.id.transparent_dark_clickable).alpha = 1f
        menuFragment?.let {
            it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.setOnClickListener {
                if (sheetBehaviorComplain.state == BottomSheetBehavior.STATE_EXPANDED) {
                    closeComplain()
                }
            }
        }
        findViewById<View>(R.id.transparent_dark_clickable).setOnClickListener {
            if (sheetBehaviorComplain.state == BottomSheetBehavior.STATE_EXPANDED) {
                closeComplain()
            }
        }
    }

    // The dark overlay stays while the apartment menu is expanded, but the click listeners are
    // always removed, so overlay taps no longer close a complaint that is already closed.
    fun closeComplain() {
        sheetBehaviorComplain.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
        // Keep the dark overlay while the apartment menu is still expanded
        if (sheetBehaviorMenuApartment.state != BottomSheetBehavior.STATE_EXPANDED) {
            findViewById<View>(R.id.transparent_dark).gone()
            findViewById<View>(R.id.transparent_dark_clickable).gone()
            findViewById<View>(R.id.transparent_dark).alpha = 0f
            findViewById<View>(R.id.transparent_dark_clickable).alpha = 0f
        }
        findViewById<View>(R.id.transparent_dark_clickable).setOnClickListener(null)
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.setOnClickListener(null) }
    }

    // A 0 peek with the collapsed state drops the detail sheet out of view completely.
    fun closeApartment() {
        sheetBehaviorApartment.peekHeight = 0
        sheetBehaviorApartment.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Any queued moderation check is cancelled first. SKIPPED shows the demo banner, loads
    // settings and returns early, skipping the reservation reload. ON_CHECK shows the moderation
    // banner and also fetches the status. Every status other than SUCCESS fetches it, and SUCCESS
    // shows the menu and loads settings.
    override fun onResume() {
        super.onResume()
        hideKeyboard(this)
        moderationHandler.removeCallbacksAndMessages(null)
        // Moderation status: -1 demo mode, 1 on moderation, 2 approved
        if (preferencesManager.moderationStatus == MODERATION_SKIPPED) {
            findViewById<FrameLayout>(R.id.btn_menu).gone()
            findViewById<LinearLayout>(R.id.demo_view).visible()
            findViewById<LinearLayout>(R.id.on_moderation_view).gone()
            viewModel.getSettings()
            return
        } else if (preferencesManager.moderationStatus == MODERATION_ON_CHECK) {
            findViewById<FrameLayout>(R.id.btn_menu).gone()
            findViewById<LinearLayout>(R.id.demo_view).gone()
            findViewById<LinearLayout>(R.id.on_moderation_view).visible()
            viewModel.getSettings()
        }
        if (preferencesManager.moderationStatus != MODERATION_SUCCESS) {
            viewModel.getModerationStatus()
        } else {
            findViewById<FrameLayout>(R.id.btn_menu).visible()
            findViewById<LinearLayout>(R.id.demo_view).gone()
            findViewById<LinearLayout>(R.id.on_moderation_view).gone()
            viewModel.getSettings()
        }
        // With isNeedUpdate set, the progress overlay covers the map until the reservation stream
        // answers.
        if (isNeedUpdate) {
            findViewById<View>(R.id.progress).visible()
            viewModel.getCurrentReservations()
        }
    }

    // Stops moderation polling, the one-minute reservation tick and queued address work while the
    // screen is in the background; onResume starts them again as needed.
    override fun onPause() {
        super.onPause()
        moderationHandler.removeCallbacksAndMessages(null)
        reservationHandler.removeCallbacksAndMessages(null)
        addressHandler.removeCallbacksAndMessages(null)
    }

    // The contract screen's OK result leads to the payment card screen in onActivityResult.
    fun openContract(orderId: Int) {
        val intent = Intent(this, ApartmentContractActivity::class.java)
        intent.putExtra(CURRENT_ORDER_ID, orderId)
        startActivityForResult(intent, CONTRACT_REQUEST)
    }

    // Results other than RESULT_OK are ignored for every request code, so a declined GPS
    // resolution leaves location tracking off.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Location turned on from GpsHelper's settings resolution
        if (requestCode == RequestCodes.GPS) {
            // Follows the same path as GpsHelper reporting GPS on, so tracking starts.
            gpsStatus(true)
            return
        }

        // The order id is read from the contract result extras, with 0 when it is missing, and
        // passed to the payment card screen, which is asked for a result through IS_NEED_RESULT.
        if (requestCode == CONTRACT_REQUEST) {
            val intent = Intent(this, PaymentCardsActivity::class.java)
            intent.putExtra(
                CURRENT_ORDER_ID,
                data?.extras?.getInt(CURRENT_ORDER_ID, 0) ?: 0
            )
            intent.putExtra("IS_NEED_RESULT", true)
            startActivityForResult(intent, PAYMENT_CARD_REQUEST)
        } else if (requestCode == PAYMENT_CARD_REQUEST) {
            // bookState is WAITING while the booking sheet is shown. finishBook sets it to NOTHING
            // and openWelcome sets it to BOOKED_ENTERED.
            bookState = WAITING
            // Gives the reservation sheet a fixed 400 dp height and a 0 peek before it is expanded
            // below.
            changeHeightApartmentsBooking(400f, 400f)
            // The sheet shows the paid reservation (dates, codes: the apartment alone has none)
            // once onResume has reloaded the reservations; CardsFragment has selected it through
            // lastSelectedReservationId.
            // Removes the apartment fragment and clears the reference so later code does not
            // remove it again.
            if (apartmentFragment != null) {
                supportFragmentManager.beginTransaction().remove((apartmentFragment)!!).commit()
            }
            apartmentFragment = null

            // Zero peeks with the collapsed state hide the detail, booking, main and cluster
            // sheets, leaving only the reservation sheet expanded.
            sheetBehaviorApartment.peekHeight = dpToPx(0f, this).toInt()
            sheetBehaviorApartment.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorBooking.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorMain.peekHeight = dpToPx(0f, this).toInt()
            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_EXPANDED

        }
    }




    // Returns to plain map browsing: both apartment sheets drop to a 0 peek, the booking sheet
    // collapses and the main list comes back at 75 dp.
    fun bookCanceled() {

        sheetBehaviorApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorApartmentBooking.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(75f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Shows the progress overlay and FinalFragment, resets bookState, removes the reservation
    // fragment, resets the sheets as bookCanceled does, and reloads the current reservations.
    fun finishBook() {
        findViewById<View>(R.id.progress).visible()
        openFinalFragment()
        bookState = NOTHING
        if (apartmentBookingFragment != null) {
            supportFragmentManager.beginTransaction().remove((apartmentBookingFragment)!!).commit()
        }

        sheetBehaviorApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorApartmentBooking.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(75f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED

        viewModel.getCurrentReservations()
    }

    // Sets the peek of the reservation sheet to 0 and then its height, either the 97% cap or the
    // given dp value converted to pixels.
    fun changeHeightApartmentsBooking(peekHeight: Float, height: Float) {
        val windowManager = this.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        val maxSize = point.y
        sheetBehaviorApartmentBooking.peekHeight = 0
        // -1 means "stretch the sheet to its maximum height"
        if (height == -1f) {
            setMaxHeightBottomSheet(findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking))
        } else {
            val layoutParams =
                findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).layoutParams
            layoutParams.height = dpToPx(height, this).toInt()
            findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).layoutParams =
                layoutParams
        }
    }

    // The previous WelcomeFragment is closed before the new one replaces whatever is in
    // containerMain, which it shares with the final and menu fragments.
    fun openWelcome() {
        bookState = BOOKED_ENTERED
        welcomeFragment?.close()
        welcomeFragment = WelcomeFragment()
        welcomeFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    // Same pattern as openWelcome: close the previous instance, then replace containerMain.
    fun openFinalFragment() {
        finalFragment?.close()
        finalFragment = FinalFragment()
        finalFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    // A new MenuFragment replaces containerMain each time; many methods reach into its view for
    // the menu-level overlays.
    fun openMenu() {
        menuFragment = MenuFragment()
        menuFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    // Removes the fragment and clears the reference, so later menuFragment?.let calls skip their
    // work.
    fun closeMenu() {
        if (menuFragment != null) {
            supportFragmentManager.beginTransaction().remove((menuFragment)!!).commit()
        }
        menuFragment = null
    }

    // Bluetooth is checked or turned on first; OpenTtlLock takes the activity and both callbacks
    // for the next step.
    fun openTTLlock(callback: () -> Unit, fail: () -> Unit) {
        ttlLockAdapter?.ensureBluetoothIsEnabled(OpenTtlLock(this, callback, fail))
    }

    // Fetches the lock data and MAC for the named lock; on success TTLlockAdapter opens the lock
    // with them, and on failure LockDataFailHandler receives the fail callback.
    fun getLockData(lockName: String, callback: () -> Unit, fail: () -> Unit) {
        viewModel.getApartmentLockData(
            lockName,
            { data: String, mac: String ->
                ttlLockAdapter?.openTTlock(
                    data,
                    mac,
                    callback,
                    fail
                )
            },
            LockDataFailHandler(fail))
    }

    // Mirror of openTTLlock that ends in closing the lock.
    fun closeTTLlock(callback: () -> Unit, fail: () -> Unit) {
        ttlLockAdapter?.ensureBluetoothIsEnabled(CloseTtlLock(this, callback, fail))
    }

    // Same as getLockData, but success calls closeTTlock and failure goes to
    // CloseLockDataFailHandler.
    fun getCloseLockData(lockName: String, callback: () -> Unit, fail: () -> Unit) {
        viewModel.getApartmentLockData(
            lockName,
            { data: String, mac: String ->
                ttlLockAdapter?.closeTTlock(
                    data,
                    mac,
                    callback,
                    fail
                )
            },
            CloseLockDataFailHandler(fail))
    }

    // The FAQ, favorite, history and settings pages share containerMenuAction: opening one
    // replaces the others and expands the sheet. requireView throws if MenuFragment has no view,
    // so these calls need an open menu whose view exists.
    fun openFaq() {
        menuFaqFragment = FaqMenuFragment()
        menuFaqFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    // Collapses the sheet, removes the page and clears its reference; the other close methods do
    // the same for their pages.
    fun closeFaq() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFaqFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuFaqFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    // Same open pattern as openFaq, with FavoriteFragment.
    fun openFavorite() {
        menuFavoriteFragment = FavoriteFragment()
        menuFavoriteFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    // Same close pattern as closeFaq, for the favorites page.
    fun closeFavorite() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFavoriteFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuFavoriteFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    // Same open pattern as openFaq, with HistoryFragment.
    fun openHistory() {
        menuHistoryFragment = HistoryFragment()
        menuHistoryFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    // Same close pattern as closeFaq, for the history page.
    fun closeHistory() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuHistoryFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuHistoryFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    // Same open pattern as openFaq, with SettingsFragment.
    fun openSettings() {
        menuSettingsFragment = SettingsFragment()
        menuSettingsFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    // Same close pattern as closeFaq, for the settings page.
    fun closeSettings() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuSettingsFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuSettingsFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    // Replaces the reservation fragment without animation, sizes the sheet to 400 dp, hides the
    // other sheets and starts the minute tick for this reservation.
    fun showReservationFragment(reservationApp: ReservationApp) {
        changeHeightApartmentsBooking(400f, 400f)
        apartmentBookingFragment?.let {
            supportFragmentManager.beginTransaction().setCustomAnimations(0, 0).remove(it).commit()
        }
        apartmentBookingFragment = null
        apartmentBookingFragment = ApartmentBookingFragment()
        val bundle = Bundle()
        // The reservation's times, pin code, order id and status are copied onto its apartment,
        // changing that object in place, so the fragment gets everything in one JSON argument.
        reservationApp.apartment?.currentTime = reservationApp.currentTime
        reservationApp.apartment?.timeStartOrder = reservationApp.timeStartOrder
        reservationApp.apartment?.timeEndOrder = reservationApp.timeEndOrder
        reservationApp.apartment?.apartmentPinCode = reservationApp.apartmentPinCode
        reservationApp.apartment?.orderId = reservationApp.id
        reservationApp.apartment?.orderStatus = reservationApp.orderStatus
        bundle.putString("APARTMENT", Gson().toJson(reservationApp.apartment))
        apartmentBookingFragment?.let { apartmentBookingFragment ->
            apartmentBookingFragment.setArguments(bundle)
            supportFragmentManager.beginTransaction().setCustomAnimations(0, 0).replace(R.id.containerApartmentBooking, apartmentBookingFragment).commit()
        }
        // The reservation sheet expands while the detail, booking, main and cluster sheets
        // collapse, with zero peeks where one is set.
        sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_EXPANDED
        sheetBehaviorApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
        reservationTimer(reservationApp)
    }

    // Stops both reservation timers and resets the minute count, so the next reservationTimer
    // starts again from the server time.
    fun removeReservationHandlers() {
        reservationHandler.removeCallbacksAndMessages(null)
        reservation30MinHandler.removeCallbacksAndMessages(null)
        countOfMinutesFromLastReservationData = 0
    }

    // The first tick runs at once through post and every later one a minute after the previous.
    // Each tick sends the current, start and end times in milliseconds to the booking fragment.
    fun reservationTimer(reservationApp: ReservationApp) {
        reservationHandler.removeCallbacksAndMessages(null)
        val runnable: Runnable = object : Runnable {
            override fun run() {
                // The clock moves forward from the server's currentTime, not the device clock:
                // after 3 ticks it is the server time plus 3 * 60 000 = 180 000 ms.
                val currentTimeLong: Long =
                    DateUtils.convertToMoscow(reservationApp.currentTime).time +
                            UPDATE_RESERVATION_TIME_PERIOD * countOfMinutesFromLastReservationData
                // Prolonged reservations use a different start conversion from new ones.
                val reservationTimeStart: Date = if (reservationApp.isProlongation) {
                    DateUtils.convertToMoscowStartProlongation(reservationApp.timeStartOrder)
                } else {
                    DateUtils.convertToMoscowStart(reservationApp.timeStartOrder)
                }
                // The end time goes from string to millis to Date before the DateUtils conversion.
                val cancellationTimeEnd: Date = DateUtils.convertToMoscowEnd(
                    DateUtils.getDate(DateUtils.getMillis(reservationApp.timeEndOrder))
                )

                getApartmentBookingFragment()?.setTime(
                    currentTimeLong,
                    reservationTimeStart.time,
                    cancellationTimeEnd.time,
                    reservationApp
                )

                // The count rises before the next tick is posted, so the next run uses one more
                // minute.
                countOfMinutesFromLastReservationData++
                reservationHandler.postDelayed(this, UPDATE_RESERVATION_TIME_PERIOD)
            }
        }
        reservationHandler.post(runnable)
    }

    // Clears any earlier run and posts a ReservationTimerRunnable for this activity to run at
    // once.
    fun reservation30MinTimer() {
        reservation30MinHandler.removeCallbacksAndMessages(null)
        val runnable = ReservationTimerRunnable(this)
        reservation30MinHandler.post(runnable)
    }

    // Back presses do nothing, so this screen cannot be left with the back button.
    override fun onBackPressed() = Unit
}
