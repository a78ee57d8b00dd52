package com.velberio.presentation.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.R
import com.velberio.common.OnGpsListener
import com.velberio.common.visible
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.MapsViewModel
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

class MapsActivity : AppCompatActivity(), OnMapReadyCallback,
    OnGpsListener, OnApartmentClickListener, OnAddressClickListener {
    private var bookState: Int = 0
    private var welcomeFragment: WelcomeFragment? = null
    private var finalFragment: FinalFragment? = null
    var menuFragment: MenuFragment? = null
    var menuFaqFragment: FaqMenuFragment? = null
    var menuFavoriteFragment: FavoriteFragment? = null
    var menuHistoryFragment: HistoryFragment? = null
    var menuSettingsFragment: SettingsFragment? = null
    private var apartmentBookingFragment: ApartmentBookingFragment? = null
    private var apartmentFragment: ApartmentFragment? = null
    private var currentApartment: ApartmentApp? = null

    lateinit var sheetBehavioApartment: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioApartmentBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehavioBooking: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorClusterItems: BottomSheetBehavior<FrameLayout>
    lateinit var sheetBehaviorMain: BottomSheetBehavior<FrameLayout>
    lateinit var viewModel: MapsViewModel


    companion object {
        private var CURRENT_ORDER_ID: String? = null
        private var CONTRACT_REQUEST: Int = 0
        private var PAYMENT_CARD_REQUEST: Int = 0

    }

    /**
     * Only RESULT_OK results act here. A contract result opens the card picker, and a card result
     * opens the booking sheet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Forwards the order id from the contract result, or 0 when the result has no extras.
        if (requestCode == CONTRACT_REQUEST) {
            val intent = Intent(this, PaymentCardsActivity::class.java)
            intent.putExtra(
                CURRENT_ORDER_ID,
                data?.extras?.getInt(CURRENT_ORDER_ID, 0) ?: 0
            )
            intent.putExtra("IS_NEED_RESULT", true)
            // Started for a result so that the card step comes back here under
            // PAYMENT_CARD_REQUEST.
            startActivityForResult(intent, PAYMENT_CARD_REQUEST)
        } else if (requestCode == PAYMENT_CARD_REQUEST) {
            // bookState is 1 while the booking sheet is shown. finishBook sets it to 0 and
            // openWelcome sets it to 3.
            bookState = 1
            changeHeightApartmentsBooking(400f, 400f)
            apartmentBookingFragment = ApartmentBookingFragment()
            val bundle = Bundle()
            // The apartment is passed as JSON under "APARTMENT". A null currentApartment is
            // serialized by Gson as "null".
            val apartmentJson = Gson().toJson(currentApartment)
            bundle.putString("APARTMENT", apartmentJson)
            apartmentBookingFragment?.arguments = bundle
            apartmentBookingFragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.containerApartmentBooking, it)
                    .commit()
            }
            // Removes the apartment fragment and clears the reference so later code does not
            // remove it again.
            if (apartmentFragment != null) {
                supportFragmentManager.beginTransaction().remove((apartmentFragment)!!).commit()
            }
            apartmentFragment = null

            // The apartment and main sheets get a peek height of 0 so that they hide fully,
            // leaving only the booking sheet, which is expanded last.
            sheetBehavioApartment.peekHeight = dpToPx(0f, this).toInt()
            sheetBehavioApartment.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehavioBooking.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehaviorMain.peekHeight = dpToPx(0f, this).toInt()
            sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

            sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_EXPANDED

        }
    }




    /**
     * Puts the sheets back to the plain map layout: only the main sheet peeks, at 75dp, and every
     * other sheet is hidden.
     */
    fun bookCanceled() {

        sheetBehavioApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehavioApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehavioApartmentBooking.peekHeight = dpToPx(0f, this).toInt()
        sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehavioBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(75f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Shows progress and the final screen, then resets the sheets the same way bookCanceled does.
     */
    fun finishBook() {
        findViewById<View>(R.id.progress).visible()
        openFinalFragment()
        bookState = 0
        if (apartmentBookingFragment != null) {
            supportFragmentManager.beginTransaction().remove((apartmentBookingFragment)!!).commit()
        }

        sheetBehavioApartment.peekHeight = dpToPx(0f, this).toInt()
        sheetBehavioApartment.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehavioApartmentBooking.peekHeight = dpToPx(0f, this).toInt()
        sheetBehavioApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehavioBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehaviorMain.peekHeight = dpToPx(75f, this).toInt()
        sheetBehaviorMain.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehaviorClusterItems.state = BottomSheetBehavior.STATE_COLLAPSED

        // Refreshes reservations only after the booking fragment is gone and the layout is reset.
        viewModel.getCurrentReservations()
    }

    /**
     * The height is in dp, and -1 stretches the sheet to its maximum. This method always sets the
     * booking sheet's peek height to 0, whatever value is passed.
     */
    fun changeHeightApartmentsBooking(peekHeight: Float, height: Float) {
        val windowManager = this.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        val maxSize = point.y
        sheetBehavioApartmentBooking.peekHeight = 0
        // -1 means "stretch the sheet to its maximum height"
        if (height == -1f) {
            setMaxHeightBottomSheet(findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking))
        } else {
            val layoutParams =
                findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).layoutParams
            // For example, 400f becomes 400dp converted to pixels for the current screen density.
            layoutParams.height = dpToPx(height, this).toInt()
            findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).layoutParams =
                layoutParams
        }
    }

    fun openWelcome() {
        bookState = 3
        // Closes the previous instance before the main container gets a new one.
        welcomeFragment?.close()
        welcomeFragment = WelcomeFragment()
        welcomeFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    fun openFinalFragment() {
        finalFragment?.close()
        finalFragment = FinalFragment()
        finalFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    fun openMenu() {
        menuFragment = MenuFragment()
        menuFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.containerMain, it).commit()
        }
    }

    fun closeMenu() {
        if (menuFragment != null) {
            supportFragmentManager.beginTransaction().remove((menuFragment)!!).commit()
        }
        // Cleared so that openMenu always builds a fresh MenuFragment.
        menuFragment = null
    }

    var ttlLockAdapter: TTLlockAdapter? = null

    /**
     * When ttlLockAdapter is null, neither callback nor fail runs, because the Bluetooth check is
     * never reached.
     */
    fun openTTLlock(callback: () -> Unit, fail: () -> Unit) {
        ttlLockAdapter?.ensureBluetoothIsEnabled {
            if (ttlLockAdapter != null) callback() else fail()
        }
    }

    /**
     * Looks up lock data and the MAC address by lock name, then passes them to the adapter. A
     * failed lookup calls fail. A null adapter calls neither callback.
     */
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
            { fail() })
    }

    fun closeTTLlock(callback: () -> Unit, fail: () -> Unit) {
        ttlLockAdapter?.ensureBluetoothIsEnabled {
            if (ttlLockAdapter != null) callback() else fail()
        }
    }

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
            { fail() })
    }

}
