package com.velberio.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.R
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.PreferencesManager
import com.velberio.common.getBitmapFromVectorDrawable
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.fragment.BookingtFragment
import com.velberio.presentation.fragment.ComplainFragment
import com.velberio.presentation.fragment.MenuApartmentFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import com.mironex.common.hideKeyboard
import java.io.Serializable
import javax.inject.Inject

class MapsActivity: AppCompatActivity(), OnMapReadyCallback, OnGpsListener,
    OnApartmentClickListener, OnAddressClickListener {

    internal lateinit var viewModel: MapsViewModel
    private var menuFragment : MenuFragment? = null
    private var apartmentFragment : ApartmentFragment? = null
    private var currentApartment : ApartmentApp? = null

    /**
     * Built during construction on the main thread, so these post to the main looper.
     */
    private val moderationHandler = Handler()
    private val addressHandler = Handler()
    private var isNeedUpdate = true
    internal var reservationHandler = Handler()

    private var mapHelper: MapHelper? = null

    lateinit var sheetBehavioComplain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartmentBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioMenuApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>


    @Inject
    lateinit var preferencesManager : PreferencesManager

    override fun onApartmentClickMarker(apartment: ApartmentApp) {
        // A disabled apartment only opens the locked dialog and leaves the sheets and the current
        // apartment unchanged.
        if (apartment.disabled) {
            openDialogApartmentLocked()
        } else {
            currentApartment = apartment
            apartmentFragment = ApartmentFragment()
            apartmentFragment?.setMapHelper(mapHelper)
            apartmentFragment?.setClusterItem(mapHelper?.selectedItem)
            apartmentFragment?.setBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_apartment_pin))

            // The selected marker is the apartment currently shown on the map
            if (mapHelper?.selectedItem?.apartment?.id == mapHelper?.apartmentToShow?.id) {
                apartmentFragment?.setBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_place_checked))
            }
            apartmentFragment?.updateCloseListeners()
            val bundle = Bundle()
            // The apartment is passed as a Gson JSON string, while openBooking passes the same
            // type as a Serializable.
            bundle.putString("APARTMENT", Gson().toJson(apartment))
            bundle.putBoolean("NEED_MINI_APARTMENT", true)
            apartmentFragment?.arguments = bundle
            apartmentFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerApartment, it as Fragment).commit()
            }
            // A 168 dp peek, for example 504 px at density 3, keeps the mini apartment card
            // visible while collapsed.
            sheetBehavioApartment.peekHeight = dpToPx(168f, this).toInt()

            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    fun openMenuApartment(apartment: ApartmentApp) {
        val menuApartmentFragment = MenuApartmentFragment()
        val bundle = Bundle()
        bundle.putString("APARTMENT", Gson().toJson(apartment))
        menuApartmentFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.containerMenuApartment,
                menuApartmentFragment as Fragment).commit()
        sheetBehavioMenuApartment.state = BottomSheetBehavior.STATE_EXPANDED
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
    }

    fun closeMenuApartment() {
        sheetBehavioMenuApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        // Unlike closeComplain, this hides the overlay even if another sheet is still expanded.
        findViewById<View>(R.id.transparent_dark).gone()
        findViewById<View>(R.id.transparent_dark_clickable).gone()
    }

    fun openBooking(apartment: ApartmentApp) {
        val bookingtFragment = BookingtFragment()
        val bundle = Bundle()
        // The cast throws ClassCastException if the ApartmentApp instance is not Serializable.
        bundle.putSerializable("APARTMENT", apartment as Serializable)
        bookingtFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.containerBooking, bookingtFragment as Fragment)
            .commit()
        sheetBehavioBooking.state = BottomSheetBehavior.STATE_EXPANDED
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
    }

    fun closeBooking() {
        sheetBehavioBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        findViewById<View>(R.id.transparent_dark).gone()
        findViewById<View>(R.id.transparent_dark_clickable).gone()
    }

    fun openComplain() {
        val fragment = ComplainFragment()
        supportFragmentManager.beginTransaction().replace(R.id.containerComplain,
            fragment as Fragment).commit()
        sheetBehavioComplain.state = BottomSheetBehavior.STATE_EXPANDED
        // The menu fragment's view must already exist here, or the non-null assertion throws.
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.visible() }
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.visible() }
        findViewById<View>(R.id.transparent_dark).visible()
        findViewById<View>(R.id.transparent_dark_clickable).visible()
        // closeComplain resets the overlay alpha to 0, so it is restored here before showing.
        findViewById<View>(R.id.transparent_dark).alpha = 1f
        findViewById<View>(R.id.transparent_dark_clickable).alpha = 1f
        menuFragment?.let {
            it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.setOnClickListener {
                if (sheetBehavioComplain.state == BottomSheetBehavior.STATE_EXPANDED) {
                    closeComplain()
                }
            }
        }
        // This replaces any earlier click listener on the overlay, and a tap closes the complaint
        // only while its sheet is expanded.
        findViewById<View>(R.id.transparent_dark_clickable).setOnClickListener {
            if (sheetBehavioComplain.state == BottomSheetBehavior.STATE_EXPANDED) {
                closeComplain()
            }
        }
    }

    fun closeComplain() {
        sheetBehavioComplain.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
        // Keep the dark overlay while the apartment menu is still expanded
        if (sheetBehavioMenuApartment.state != BottomSheetBehavior.STATE_EXPANDED) {
            findViewById<View>(R.id.transparent_dark).gone()
            findViewById<View>(R.id.transparent_dark_clickable).gone()
            findViewById<View>(R.id.transparent_dark).alpha = 0f
            findViewById<View>(R.id.transparent_dark_clickable).alpha = 0f
        }
        // The overlay listeners are cleared even when the overlay stays visible for the apartment
        // menu.
        findViewById<View>(R.id.transparent_dark_clickable).setOnClickListener(null)
        menuFragment?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.setOnClickListener(null) }
    }

    fun closeApartment() {
        // With a zero peek height, the collapsed state leaves the sheet fully off screen.
        sheetBehavioApartment.peekHeight = 0
        sheetBehavioApartment.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Pending moderation polls are dropped first so that each resume leaves at most one chain of
     * them running.
     */
    override fun onResume() {
        super.onResume()
        hideKeyboard(this)
        moderationHandler.removeCallbacksAndMessages(null)
        // Moderation status: -1 demo mode, 1 on moderation, 2 approved
        if (preferencesManager.moderationStatus == -1) {
            findViewById<FrameLayout>(R.id.btn_menu).gone()
            findViewById<LinearLayout>(R.id.demo_view).visible()
            findViewById<LinearLayout>(R.id.on_moderation_view).gone()
            viewModel.getSettings()
            return
        } else if (preferencesManager.moderationStatus == 1) {
            findViewById<FrameLayout>(R.id.btn_menu).gone()
            findViewById<LinearLayout>(R.id.demo_view).gone()
            findViewById<LinearLayout>(R.id.on_moderation_view).visible()
            viewModel.getSettings()
        }
        if (preferencesManager.moderationStatus != 2) {
            viewModel.getModerationStatus()
        } else {
            findViewById<FrameLayout>(R.id.btn_menu).visible()
            findViewById<LinearLayout>(R.id.demo_view).gone()
            findViewById<LinearLayout>(R.id.on_moderation_view).gone()
            viewModel.getSettings()
        }
        // The progress view is shown before loading, so the reservations result is expected to
        // hide it.
        if (isNeedUpdate) {
            findViewById<View>(R.id.progress).visible()
            viewModel.getCurrentReservations()
        }
    }

    /**
     * Posted callbacks are cleared so none run while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        moderationHandler.removeCallbacksAndMessages(null)
        reservationHandler.removeCallbacksAndMessages(null)
        addressHandler.removeCallbacksAndMessages(null)
    }

    fun openContract(orderId: Int) {
        val apartmentContractActivity = Intent(this, ApartmentContractActivity::class.java)
        apartmentContractActivity.putExtra(CURRENT_ORDER_ID, orderId)
        startActivityForResult(apartmentContractActivity, CONTRACT_REQUEST)
    }

    companion object {
        private var CONTRACT_REQUEST = 0
        private var CURRENT_ORDER_ID : String? = null
    }

}
