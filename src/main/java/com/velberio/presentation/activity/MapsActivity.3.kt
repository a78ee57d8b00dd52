package com.velberio.presentation.activity

import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberio.R
import com.velberio.common.OnGpsListener
import com.velberio.common.gone
import com.velberio.presentation.adapter.AddressSearchAdapter
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.hideKeyboard

class MapsActivity : AppCompatActivity(), OnMapReadyCallback, OnGpsListener,
    OnApartmentClickListener, OnAddressClickListener {

    //fragments
    private var apartmentFragment: ApartmentFragment? = null
    /**
     * Null until assigned. The showMini methods do nothing while it is null.
     */
    private var apartmentBookingFragment: ApartmentBookingFragment? = null
    private var menuFragment: MenuFragment? = null

    // manage sheet
    lateinit var sheetBehavioMenuApartment: BottomSheetBehavior<FrameLayout>
    /**
     * Each of these throws UninitializedPropertyAccessException if used before its
     * initBottomScreenManager method has run.
     */
    lateinit var sheetBehaviorMenuAction: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartmentBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioFilters: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioComplain: BottomSheetBehavior<FrameLayout>


    //address
    var addressHandler = Handler()

    //search
    private var adapterAddresses: AddressSearchAdapter? = null

    private fun initBottomScreenManagerFilters() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_filters)
        sheetBehavioFilters = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioFilters.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Collapsing the filters sheet always hides the keyboard.
                        hideKeyboard(this@MapsActivity)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Looks up the same view as bottomSheet above, and caps its height.
        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_filters)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    private fun initBottomScreenManagerMenuAction() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_menu_action)
        sheetBehaviorMenuAction = BottomSheetBehavior.from(bottomSheet)
        sheetBehaviorMenuAction.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // On collapse the overlays are set to gone, not just transparent, so they
                        // are removed from layout and no longer take touches.
                        hideKeyboard(this@MapsActivity)
                        // The !! throws if the fragment exists but has no view yet.
                        getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
                        getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Dims the menu fragment's overlays in step with the drag: fully transparent at
                // collapsed (0) and fully opaque at expanded (1).
                getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.alpha = slideOffset }
                getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.alpha = slideOffset }
            }
        })

        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_menu_action)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    private fun initBottomScreenManagerApartment() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_apartment)
        sheetBehavioApartment = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioApartment.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        getApartmentFragment()?.let {
                            // Resets the alphas to 0 on collapse, so nothing is left partly
                            // visible if the last onSlide value was above 0.
                            it.aparmentMain?.alpha = 0f
                            it.bookingShadow?.alpha = 0f
                            it.bookingLayout?.alpha = 0f
                        }
                        showMiniApartment(true)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        showMiniApartment(false)
                    }
                }
            }

            // Between collapsed and expanded the offset runs from 0 to 1, so the main content
            // fades in as the sheet rises. The booking views are only faded while aparmentMain
            // exists.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                getApartmentFragment()?.let{
                    it.aparmentMain?.let { main ->
                        main.alpha = slideOffset
                        it.bookingShadow?.alpha = slideOffset
                        it.bookingLayout?.alpha = slideOffset
                    }
                }
                // Hides the mini view early in the drag up, while the offset is still between 0
                // and 0.3. At exactly 0 (collapsed) nothing changes here, and the collapsed state
                // handler shows it again.
                if (slideOffset > 0 && slideOffset < 0.3){
                    showMiniApartment(false)
                }
            }
        })

        val bottomSheetLayout = findViewById<FrameLayout>(R.id.bottom_sheet_apartment)
        setMaxHeightBottomSheet(bottomSheetLayout)
    }

    /**
     * Kept as a property so that removeCallbackApartmentBookingMini removes the same instance that
     * was added.
     */
    val apartmentBookingSheetMiniCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // STATE_HIDDEN can only be reached because initBottomScreenManagerApartmentBooking
                // sets isHideable. Hiding the sheet brings the mini view back without animation.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    showMiniApartmentBooking(true, false)
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    showMiniApartmentBooking(false, false)
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // During a drag the mini view hides with a fade. State changes switch it without
            // animation.
            if (slideOffset > 0 && slideOffset < 0.3){
                showMiniApartmentBooking(false, true)
            }
        }
    }

    val apartmentBookingSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Once the booking sheet is fully expanded, the mini callback is detached. From
                // then on, hiding or dragging this sheet no longer toggles the mini view, until
                // addCallbackApartmentMiniBooking is called again.
                BottomSheetBehavior.STATE_EXPANDED -> {
                    removeCallbackApartmentBookingMini()
                }
            }
        }
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Must run before any add/remove callback method below. Otherwise the lateinit access throws.
     */
    private fun initBottomScreenManagerApartmentBooking() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_apartment_booking)
        sheetBehavioApartmentBooking = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioApartmentBooking!!.isHideable = true
    }

    fun addCallbackApartmentMiniBooking(){
        sheetBehavioApartmentBooking!!.addBottomSheetCallback(apartmentBookingSheetMiniCallback)
    }

    fun addCallbackApartmentBooking(){
        sheetBehavioApartmentBooking!!.addBottomSheetCallback(apartmentBookingSheetCallback)
    }

    fun removeCallbackApartmentBooking(){
        sheetBehavioApartmentBooking!!.removeBottomSheetCallback(apartmentBookingSheetCallback)
    }
    fun removeCallbackApartmentBookingMini(){
        sheetBehavioApartmentBooking!!.removeBottomSheetCallback(apartmentBookingSheetMiniCallback)
    }

    // Limits the sheet height to 97% of the screen height
    private fun setMaxHeightBottomSheet(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val layoutParams = bottomSheet.layoutParams
        // For example, heightPixels 2340 gives 2269.8, which toInt truncates to 2269 px.
        layoutParams.height = (displayMetrics.heightPixels * 0.97).toInt()
        bottomSheet.layoutParams = layoutParams
    }

    private fun showMiniApartmentBooking(show: Boolean, isNeedAnimation: Boolean) {
        // If the fragment's view does not exist yet, the !! throws and the catch turns the whole
        // call into a no-op.
        try {
            if (apartmentBookingFragment != null) {
                if (isNeedAnimation) {
                    val transition: Transition
                    // Showing fades over 150 ms and hiding over 100 ms.
                    if (show) {
                        transition = Fade()
                        (transition as Fade).duration = 150
                    } else {
                        transition = Fade()
                        (transition as Fade).duration = 100
                    }
                    transition.addTarget(R.id.apartment_booking_property_mini_view)
                    // beginDelayedTransition must come before the visibility change so that the
                    // change is captured and animated. Only the target view is faded, and other
                    // changes in the root are applied instantly.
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

    /**
     * Unlike the booking variant, this always animates.
     */
    private fun showMiniApartment(show: Boolean) {
        // A missing fragment view makes the !! throw, and the catch then skips the visibility
        // change.
        try {
            if (apartmentFragment != null) {
                val transition: Transition
                if (show) {
                    transition = Fade()
                    (transition as Fade).duration = 150
                } else {
                    transition = Fade()
                    (transition as Fade).duration = 100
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

    private fun initBottomScreenManagerMenuApartment() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_menu_apartment)
        sheetBehavioMenuApartment = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioMenuApartment.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        // This sheet dims the activity's own transparent_dark views, not the ones
                        // inside the menu fragment that MenuAction and Complain use.
                        findViewById<View>(R.id.transparent_dark).gone()
                        findViewById<View>(R.id.transparent_dark_clickable).gone()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // findViewById without ?. throws if either overlay is missing from the activity
                // layout.
                findViewById<View>(R.id.transparent_dark).alpha = slideOffset
                findViewById<View>(R.id.transparent_dark_clickable).alpha = slideOffset
            }
        })
    }

    private fun initBottomScreenManagerBooking() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_booking)
        sheetBehavioBooking = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioBooking!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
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
                // Same activity-level overlays as the menu apartment sheet, so both sheets write
                // the same alpha.
                findViewById<View>(R.id.transparent_dark).alpha = slideOffset
                findViewById<View>(R.id.transparent_dark_clickable).alpha = slideOffset
            }
        })
    }

    private fun initBottomScreenManagerComplain() {
        val bottomSheet: FrameLayout = findViewById(R.id.bottom_sheet_complain)
        sheetBehavioComplain = BottomSheetBehavior.from(bottomSheet)
        sheetBehavioComplain.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideKeyboard(this@MapsActivity)
                        // Shares the menu fragment overlays with the menu action sheet.
                        getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.gone() }
                        getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.gone() }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark)?.alpha = slideOffset }
                getMenuFragment()?.let { it.view!!.findViewById<View>(R.id.transparent_dark_clickable)?.alpha = slideOffset }
            }
        })
    }

    fun getAdapterAddresses(): AddressSearchAdapter?{
        return adapterAddresses
    }
    fun setAdapterAddresses(adapterAddresses: AddressSearchAdapter?){
        this.adapterAddresses = adapterAddresses
    }

}
