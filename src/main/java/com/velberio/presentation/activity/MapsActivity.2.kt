package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.App
import com.velberio.R
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.adapter.MainApartmentsAdapter
import com.velberio.presentation.adapter.TTLlockAdapter
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import com.mironex.common.hideKeyboard
import com.squareup.picasso.Picasso
import javax.inject.Inject

class MapsActivity: AppCompatActivity(),
    OnMapReadyCallback,
    OnGpsListener,
    OnApartmentClickListener,
    OnAddressClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: MapsViewModel

    private var mapHelper: MapHelper? = null
    private var map: GoogleMap? = null
    var apartmentFragment: ApartmentFragment? = null
    var ttlLockAdapter: TTLlockAdapter? = null
    lateinit var adapterMainApartment: MainApartmentsAdapter
    lateinit var adapterClusterApartment: MainApartmentsAdapter

    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMenuAction: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioMenuApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioComplain: BottomSheetBehavior<FrameLayout>

    @Inject lateinit var picasso: Picasso
    @Inject
    lateinit var preferencesManager: PreferencesManager

    companion object {

        fun startMainActivity(context: Context?) {
            Intent(context, MapsActivity::class.java).apply {
                // CLEAR_TOP finishes any activities above an existing MapsActivity in the task, so
                // opening it returns to the map.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context?.startActivity(this)
            }
        }

        /**
         * Request codes have to stay distinct so results from the contract and payment-card
         * screens can be told apart.
         */
        val CONTRACT_REQUEST = 22
        val PAYMENT_CARD_REQUEST = 33

        val CURRENT_ORDER_ID = "CURRENT_ORDER_ID"

        /**
         * Lives in the companion object, so it is shared by all instances and survives activity
         * recreation, but not process death.
         */
        var lastSelectedReservationId = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built from the application context, so the Bluetooth service does not depend on this
        // activity's view state. It starts before the layout is set.
        ttlLockAdapter = TTLlockAdapter(applicationContext, this)
        ttlLockAdapter?.initBtService()

        setupWindow()

        setContentView(R.layout.activity_maps)
        App.component.inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(MapsViewModel::class.java)

        // Overlays swallow touches so the map below does not react
        findViewById<View>(R.id.progress).setOnTouchListener { v, event -> true }
        findViewById<View>(R.id.transparent_dark).setOnTouchListener { v, event -> true }


        // Every sheet behavior has to be assigned here, because the apartment observer below reads
        // these lateinit fields.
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

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        observeViewModel(viewModel)


        viewModel.getApartmentsAttributes()
        viewModel.shouldShowApartmentToClient()

        // Null emissions are ignored. Each non-null apartment builds a new ApartmentFragment that
        // replaces whatever is in containerApartment.
        viewModel.getApartmentToShowToClient().observe(this, Observer<ApartmentApp> {
            if(it != null) {
                currentApartment = it
                apartmentFragment = ApartmentFragment()
                val bundle = Bundle()
                // The apartment goes to the fragment as a Gson JSON string under the "APARTMENT"
                // key.
                bundle.putString("APARTMENT", Gson().toJson(it))
                apartmentFragment?.arguments = bundle
                val currentFragment = apartmentFragment
                if (currentFragment != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.containerApartment, currentFragment)
                        .commit()
                }
                // Only the apartment sheet stays open: it expands with a 168 dp peek height, and
                // the list sheets collapse under it.
                sheetBehavioApartment.state = BottomSheetBehavior.STATE_EXPANDED
                sheetBehavioApartment.peekHeight = dpToPx(168f, this).toInt()
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED

                // The camera moves before the marker is highlighted, so the highlighted marker
                // ends up on screen.
                mapHelper?.setCameraOnLocation(LatLng(it.coordinates.lat, it.coordinates.lng))
                mapHelper?.setHighlightedMarker(it)
            }
        })

        findViewById<LinearLayout>(R.id.demo_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Checks run in order: a missing token leads to authorization, then incomplete
                // registration settings, then an unfinished chat-bot step or moderation status 4.
                // If none match, the click does nothing.
                if (preferencesManager.token == null) {
                    AuthorizationActivity.openAuthorizationActivity(this@MapsActivity)
                } else if(preferencesManager.isRegistrationComplete == false){
                    RegistrationSettingsActivity.openRegistrationSettingsActivity(this@MapsActivity)
                } else if(preferencesManager.isRegistrationChatBotComplete == false ||
                    preferencesManager.moderationStatus == 4
                ) {
                    RegistrationActivity.openRegistrationActivity(this@MapsActivity)
                }
            }
        })



    }

    /**
     * The list starts empty. Favorite toggles and register prompts from either adapter go to the
     * same activity handlers.
     */
    private fun initMainApartmentRecycler() {
        adapterMainApartment = MainApartmentsAdapter(
            apartments = ArrayList<ApartmentApp>(),
            context = this,
            picasso = this.picasso,
            listener = this,
            preferencesManager = preferencesManager,
            onIsFavoriteChecked = { apartmentId, isActive ->
                setFavorite(apartmentId, isActive)
            },
            setRegister = {
                openDialogRegister()
            },
        )

        findViewById<RecyclerView>(R.id.rv_apartments).apply {
            layoutManager = LinearLayoutManager(
                this@MapsActivity
            )
        }
        findViewById<RecyclerView>(R.id.rv_apartments).apply {
            adapter = adapterMainApartment
        }
    }

    /**
     * Runs before setContentView so the first layout pass already draws edge to edge.
     */
    private fun setupWindow() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // Content lays out behind a transparent status bar, with dark status icons for a light
        // background.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    private fun initBottomScreenManagerMain() {
        sheetBehaviorMain = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_main))
        sheetBehaviorMain.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
            // Collapsing the main sheet resets search. It hides the keyboard, drops focus, hides
            // the clear button and search list, and shows the apartment list again.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideKeyboard(this@MapsActivity)
                    (findViewById<EditText>(R.id.et_search) ).clearFocus()
                    (findViewById<FrameLayout>(R.id.delete_search_tv) as View).gone()

                    (findViewById<LinearLayout>(R.id.search_layout) as View).gone()
                    (findViewById<RecyclerView>(R.id.rv_apartments) as View).visible()
                }

            }
        })

        setMaxHeightBottomSheet(findViewById<View>(R.id.bottom_sheet_main))
    }

    private fun initBottomScreenManagerClusterItems() {
        sheetBehaviorClusterItems = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_sheet_cluster_items))
        sheetBehaviorClusterItems.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        setMaxHeightBottomSheet(findViewById<View>(R.id.bottom_sheet_cluster_items))

        // A second adapter with the same callbacks as the main list, so cluster results fill their
        // own list without touching the main one.
        adapterClusterApartment = MainApartmentsAdapter(
            apartments = ArrayList<ApartmentApp>(),
            context = this,
            picasso = this.picasso,
            listener = this,
            preferencesManager = preferencesManager,
            onIsFavoriteChecked = { apartmentId, isActive->
                setFavorite(apartmentId, isActive)
            },
            setRegister = {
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

}
