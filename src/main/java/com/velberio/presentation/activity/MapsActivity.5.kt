package com.velberio.presentation.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.R
import com.velberio.common.MapHelper
import com.velberio.common.OnGpsListener
import com.velberio.common.PreferencesManager
import com.velberio.common.getBitmapFromVectorDrawable
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.MapsViewModel
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import javax.inject.Inject

/**
 * Map screen that coordinates the bottom sheets, dialogs and apartment fragments, and forwards
 * data requests to MapsViewModel.
 */
class MapsActivity : AppCompatActivity(), OnMapReadyCallback, OnGpsListener,
    OnApartmentClickListener, OnAddressClickListener {

    private lateinit var viewModel: MapsViewModel

    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioFilters: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>

    private var currentLatLng: LatLng? = null

    private var currentApartment: ApartmentApp? = null

    private var moderationHandler = Handler()
    private var mapHelper: MapHelper? = null

    private var apartmentFragment: ApartmentFragment? = null
    private var apartmentBookingFragment: ApartmentBookingFragment? = null

    private var elevationMin: Float = 0F

    @Inject
    lateinit var preferencesManager: PreferencesManager

    fun setFavorite(apartmentId: Int, isActive: Boolean) {
        viewModel.setFavorite(apartmentId, isActive)
    }

    private fun startModerationHandler() {
        // Clears every pending message on this handler first, so repeated calls leave at most one
        // scheduled moderation check instead of stacking several.
        moderationHandler.removeCallbacksAndMessages(null)
        // Runs the check once after the configured delay; this method does not reschedule it, so
        // another check happens only if this method is called again.
        moderationHandler.postDelayed(
            { viewModel.getModerationStatus() },
            preferencesManager.checkModerationPeriod
        )
    }

    override fun onAddressClick(latLng: LatLng) {
        currentLatLng = latLng
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
        mapHelper?.setCameraOnLocation(latLng)
        // Only the coordinates are set, so every other filter field keeps the request's defaults.
        val apartmentFilterRequest = ApartmentFilterRequest()
        apartmentFilterRequest.lat = latLng.latitude
        apartmentFilterRequest.lng = latLng.longitude
        viewModel.getApartments(apartmentFilterRequest)
    }


    fun closeFiltersBottomSheet() {
        sheetBehavioFilters.state = BottomSheetBehavior.STATE_COLLAPSED
    }


    fun openDialogSuccessModeration() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_moderation_success, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()

        view.findViewById<Button>(R.id.moderation_success_dialog_add_card)
            .setOnClickListener {
                startActivity(Intent(this, PaymentCardsActivity::class.java))
                dialog.dismiss()
            }
        view.findViewById<Button>(R.id.moderation_success_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    fun openDialogApartmentLocked() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_apartment_locked, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.apartment_locked_continue)
            .setOnClickListener { dialog.dismiss() }
    }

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
                sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_HIDDEN
                // Gives the main sheet a 75 dp peek so it stays visible while collapsed once the
                // booking sheet is hidden.
                sheetBehaviorMain.peekHeight = dpToPx(75F, this).toInt()
                sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
                dialog.dismiss()
            }
    }

    fun openDialogFinishReservation(
        onFinishClicked: () -> Unit,
        onCancelClicked: () -> Unit
    ) {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_finish_reservation, null)
        builder.setView(view)
        // Back press and outside taps can't close this dialog, so it only closes through a button,
        // and each button runs its callback before dismissing.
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

    fun openDialogRegister() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_register, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.register_dialog_continue).setOnClickListener {
            // Delegates to the click handler already set on demo_view. If no listener is set,
            // callOnClick does nothing and the dialog still closes.
            findViewById<LinearLayout>(R.id.demo_view).callOnClick()
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.register_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    fun openDialogCancelReservation(orderId: Int, type: Int = 0) {
        // An orderId of -1 means there is no order to cancel, so no dialog is shown.
        if (orderId == -1) return
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_cancel_reservation, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        view.findViewById<Button>(R.id.cancel_dialog_continue).setOnClickListener {
            // Only CHANGE_DATES cancels in order to rebook. The default type of 0 and any other
            // value take the plain cancellation path.
            when (type) {
                BookingCancelType.CHANGE_DATES.type -> {
                    viewModel.cancelBookingToChange(orderId)
                }
                else -> {
                    viewModel.cancelBooking(orderId)
                }
            }
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.cancel_dialog_back)
            .setOnClickListener { dialog.dismiss() }
    }

    /**
     * The search box is cleared and hidden so the expanded list shows the filter results rather
     * than earlier search results.
     */
    fun showFoundedApartmentsAfterFilters(apartmentFilterRequest: ApartmentFilterRequest) {
        closeFiltersBottomSheet()
        gone(findViewById<FrameLayout>(R.id.delete_search_tv))
        findViewById<EditText>(R.id.et_search).setText("")
        gone(findViewById<LinearLayout>(R.id.search_layout))
        visible(findViewById<RecyclerView>(R.id.rv_apartments))
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_EXPANDED
        viewModel.getApartments(apartmentFilterRequest)
    }

    /**
     * Fragments use these accessors to share state through the activity. Each value stays null
     * until it is set.
     */
    fun getApartmentFragment(): ApartmentFragment? {
        return apartmentFragment
    }

    fun setApartmentFragment(apartmentFragment: ApartmentFragment?) {
        this.apartmentFragment = apartmentFragment
    }

    fun getApartmentBookingFragment(): ApartmentBookingFragment? {
        return apartmentBookingFragment
    }

    fun setApartmentBookingFragment(apartmentBookingFragment: ApartmentBookingFragment?) {
        this.apartmentBookingFragment = apartmentBookingFragment
    }


    fun getCurrentApartment(): ApartmentApp? {
        return currentApartment
    }

    fun setCurrentApartment(currentApartment: ApartmentApp?) {
        this.currentApartment = currentApartment
    }

    /**
     * Starts at 0 until a caller sets it.
     */
    fun getElevationMin(): Float {
        return elevationMin
    }

    fun setElevationMin(elevationMin: Float) {
        this.elevationMin = elevationMin
    }

    override fun onApartmentClick(apartment: ApartmentApp) {
        // A disabled apartment only shows the locked dialog and leaves currentApartment and the
        // open sheets unchanged.
        if (apartment.disabled) {
            openDialogApartmentLocked()
        } else {
            currentApartment = apartment
            // A fresh fragment is built on every click. The replace below removes whatever
            // fragment containerApartment held before.
            apartmentFragment = ApartmentFragment()
            apartmentFragment?.setMapHelper(mapHelper)
            apartmentFragment?.setClusterItem(mapHelper?.getSelectedItem())
            apartmentFragment?.setBitmap(
                getBitmapFromVectorDrawable(
                    this,
                    R.drawable.ic_apartment_pin
                )
            )
            // Kotlin's == is null-safe, so if both ids are null (no selected item and no apartment
            // to show) they count as equal and the checked pin replaces the default one.
            if (mapHelper?.getSelectedItem()?.apartment?.id == mapHelper?.getApartmentToShow()?.id)
                apartmentFragment?.setBitmap(
                    getBitmapFromVectorDrawable(
                        this,
                        R.drawable.ic_place_checked
                    )
                )
            apartmentFragment?.updateCloseListeners()
            val bundle = Bundle()
            // The fragment gets the apartment as JSON under the key "APARTMENT", so it must read
            // the same key.
            bundle.putString("APARTMENT", Gson().toJson(apartment))
            apartmentFragment?.arguments = bundle
            apartmentFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerApartment, it)
                    .commit()
            }
            sheetBehavioApartment.state = BottomSheetBehavior.STATE_EXPANDED
            // 168 dp is converted to pixels for the current density and truncated by toInt().
            sheetBehavioApartment.peekHeight = dpToPx(168F, this).toInt()
            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}
