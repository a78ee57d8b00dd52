package com.velberio.presentation.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.R
import com.velberio.common.DateUtils
import com.velberio.common.OnGpsListener
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ReservationApp
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.FaqMenuFragment
import com.velberio.presentation.fragment.FavoriteFragment
import com.velberio.presentation.fragment.HistoryFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.fragment.SettingsFragment
import com.velberio.presentation.interfaces.OnAddressClickListener
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds

class MapsActivity : AppCompatActivity(),
    OnMapReadyCallback,
    OnGpsListener,
    OnApartmentClickListener,
    OnAddressClickListener {

    private var menuFragment: MenuFragment? = null
    private var menuFaqFragment: FaqMenuFragment? = null
    private var menuFavoriteFragment: FavoriteFragment? = null
    private var menuHistoryFragment: HistoryFragment? = null
    private var menuSettingsFragment: SettingsFragment? = null
    private var apartmentBookingFragment: ApartmentBookingFragment? = null

    lateinit var sheetBehavioApartmentBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMenuAction: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>
    var bookState = 0

    var reservationHandler: Handler = Handler()
    private var countOfMinutesFromLastReservationData = 0
    var reservation30MinHandler: Handler = Handler()

    // Delay between reservation countdown updates (one minute)
    private val UPDATE_RESERVATION_TIME_PERIOD: Long = 60_000L

    /**
     * Only one menu action fragment is shown at a time, because each open call replaces the
     * content of containerMenuAction. requireView throws if menuFragment exists but its view is
     * not created yet.
     */
    fun openFaq() {
        menuFaqFragment = FaqMenuFragment()
        menuFaqFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    fun closeFaq() {
        // Collapses first, then removes the fragment and drops the reference, so a later open
        // builds a fresh instance.
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFaqFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuFaqFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    fun openFavorite() {
        menuFavoriteFragment = FavoriteFragment()
        menuFavoriteFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    fun closeFavorite() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuFavoriteFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuFavoriteFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    fun openHistory() {
        menuHistoryFragment = HistoryFragment()
        menuHistoryFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    fun closeHistory() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuHistoryFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuHistoryFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    fun openSettings() {
        menuSettingsFragment = SettingsFragment()
        menuSettingsFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMenuAction, it).commit()
        }
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_EXPANDED
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.visible()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.visible()
    }

    fun closeSettings() {
        sheetBehaviorMenuAction.state = BottomSheetBehavior.STATE_COLLAPSED
        menuSettingsFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        menuSettingsFragment = null
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark)?.gone()
        menuFragment?.requireView()?.findViewById<View>(R.id.transparent_dark_clickable)?.gone()
    }

    /**
     * Replaces any shown booking fragment with a new one for this reservation. It expands the
     * booking sheet, hides the other sheets and starts the countdown.
     */
    fun showReservationFragment(reservationApp: ReservationApp) {
        changeHeightApartmentsBooking(400f, 400f)
        apartmentBookingFragment?.let {
            // Zero animations, so the old fragment does not visibly animate out before the new one
            // replaces it.
            supportFragmentManager.beginTransaction().setCustomAnimations(0, 0).remove(it).commit()
        }
        apartmentBookingFragment = null
        apartmentBookingFragment = ApartmentBookingFragment()
        val bundle = Bundle()
        // The reservation's own fields are copied onto its apartment, so the single "APARTMENT"
        // JSON argument carries them. If apartment is null these writes are skipped and Gson
        // serializes it as "null".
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
        sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_EXPANDED
        // A peek height of 0 makes the collapsed sheet fully hidden instead of leaving a strip
        // visible.
        sheetBehavioApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehavioApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehavioBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(0f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
        reservationTimer(reservationApp)
    }

    /**
     * Stops both timers and resets the minute offset, so the next reservationTimer starts again
     * from the snapshot time.
     */
    fun removeReservationHandlers() {
        reservationHandler.removeCallbacksAndMessages(null)
        reservation30MinHandler.removeCallbacksAndMessages(null)
        countOfMinutesFromLastReservationData = 0
    }

    /**
     * Restarts the one-minute countdown for a reservation. The first tick runs at once with the
     * snapshot time; each later tick adds one more minute. For example, after three ticks the
     * fragment gets currentTime + 3 × 60000 = currentTime + 180000 ms. The counter is reset only
     * by removeReservationHandlers, not here.
     */
    fun reservationTimer(reservationApp: ReservationApp) {
        // Clears any earlier chain first. Two chains would each bump the shared counter, so the
        // shown clock would advance two minutes per real minute.
        reservationHandler.removeCallbacksAndMessages(null)
        val runnable: Runnable = object : Runnable {
            override fun run() {
                val currentTimeLong: Long =
                    DateUtils.convertToMoscow(reservationApp.currentTime).time.milliseconds.inWholeMilliseconds +
                            UPDATE_RESERVATION_TIME_PERIOD * countOfMinutesFromLastReservationData
                val reservationTimeStart: Date = if (reservationApp.isProlongation) {
                    DateUtils.convertToMoscowStartProlongation(reservationApp.timeStartOrder)
                } else {
                    DateUtils.convertToMoscowStart(reservationApp.timeStartOrder)
                }
                val cancellationTimeEnd: Date = DateUtils.convertToMoscowEnd(
                    DateUtils.getDate(DateUtils.getMillis(reservationApp.timeEndOrder))
                )

                getApartmentBookingFragment()?.setTime(
                    currentTimeLong,
                    reservationTimeStart.time.milliseconds.inWholeMilliseconds,
                    cancellationTimeEnd.time.milliseconds.inWholeMilliseconds,
                    reservationApp
                )

                // Incremented after setTime, so the first call shows the unadjusted snapshot time.
                countOfMinutesFromLastReservationData++
                reservationHandler.postDelayed(this, UPDATE_RESERVATION_TIME_PERIOD)
            }
        }
        reservationHandler.post(runnable)
    }

    fun reservation30MinTimer() {
        reservation30MinHandler.removeCallbacksAndMessages(null)
        val runnable = object : Runnable {
            override fun run() {
            }
        }
        reservation30MinHandler.post(runnable)
    }

    /**
     * Back presses are ignored, so this activity is never closed by the back button.
     */
    override fun onBackPressed() = Unit

    companion object {
        val PAYMENT_CARD_REQUEST = 1
        val CONTRACT_REQUEST = 2
        var lastSelectedReservationId: Int = -1
        /**
         * Readable from anywhere, but only code inside MapsActivity can assign it.
         */
        var CURRENT_ORDER_ID: String? = null
            private set

        fun startMainActivity(context: Context?) {
            val intent = Intent(context, MapsActivity::class.java)
            // CLEAR_TOP finishes any activities above an existing MapsActivity in the task instead
            // of stacking a second copy on top. With a null context nothing is started.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context?.startActivity(intent)
        }
    }
}
