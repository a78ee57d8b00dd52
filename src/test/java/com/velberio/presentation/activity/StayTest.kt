/*
 * Drives the stay sheet of paid reservations in MapsActivity from the app's launch against the
 * test server. Each test sets up a client and a card, creates paid stays, moves the server's clock
 * to a chosen Moscow time with serverAt, and then advances the main looper with pass so the
 * sheet's own timers run. The device zone is switched to Moscow before each test, and after it the
 * zone, the server's clock shift and the lock system property are all restored. Door tests set
 * ttlock.locks to lock data from the server and send the Bluetooth-on broadcast.
 */
package com.velberio.presentation.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ncorti.slidetoact.SlideToActView
import com.ttlock.bl.sdk.api.TTLockClient
import com.velberio.R
import com.velberio.TestServer
import com.velberio.bindCard
import com.velberio.client
import com.velberio.day
import com.velberio.launchApp
import com.velberio.next
import com.velberio.paidStay
import com.velberio.presentation.fragment.BookingFragment
import com.velberio.presentation.fragment.FinalFragment
import com.velberio.presentation.fragment.WelcomeFragment
import com.velberio.status
import com.velberio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone

/** J12-J16: the stay sheet of a paid reservation, from the app's start, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class StayTest {
    private val app = RuntimeEnvironment.getApplication()
    private val msk = ZoneId.of("Europe/Moscow")
    /**
     * JUnit builds a new instance for each test, so this captures the device's zone before
     * moscowDevice changes it, and restore can put it back.
     */
    private val deviceZone = TimeZone.getDefault()
    /**
     * This is the total shift applied to the server's clock so far in the test; restore undoes
     * exactly this much.
     */
    private var shift = Duration.ZERO

    @Before
    fun moscowDevice() = TimeZone.setDefault(TimeZone.getTimeZone(msk))

    @After
    fun restore() {
        TestServer.server.shiftClock(shift.negated())
        // Clearing the property keeps one test's lock data from reaching the next test.
        System.clearProperty("ttlock.locks")
        TimeZone.setDefault(deviceZone)
    }

    @Test
    fun j12TheStripOpensTheStaySheetWhoseCountdownTicksAndWhosePinIsPolled() {
        client("79168000012")
        bindCard()
        // The returned order is checked later as the sheet's booking number.
        val order = paidStay(27, 1)
        paidStay(28, 0, nights = 2)
        // The server's clock is set to 14:28:30 on day(1), and the strip then holds both
        // reservations.
        serverAt(day(1), LocalTime.of(14, 28, 30))
        val maps = startApp()  // the strip's first reservation opens: the stay under way
        assertEquals(2, maps.adapterReservation!!.itemCount)
        assertEquals("Flat_a28", maps.text(R.id.wifiText))
        // Picking position 1 switches the sheet to the stay in apartment 27.
        pick(maps, 1)
        waitUntil { maps.text(R.id.wifiText) == "Flat_a27" }
        assertEquals("№$order", maps.text(R.id.book_number))
        assertEquals("1 минута", maps.text(R.id.send_in_tv))
        // Each one-minute pass runs the sheet's timers, so the countdown text steps on.
        pass(Duration.ofMinutes(1))
        assertEquals("в ближайшее время", maps.text(R.id.send_in_tv))
        pass(Duration.ofMinutes(1))  // the sheet's clock is in the last half hour: the PIN is asked for, the server has none yet
        // A short real-time sleep followed by a zero-length pass gives the PIN request time to
        // answer and its result time to reach the view before the empty PIN is asserted.
        Thread.sleep(300)
        pass(Duration.ZERO)
        assertEquals("", maps.text(R.id.pincode_tv))
        // Once the server's clock reads 14:31, it hands out a PIN on the next minute's poll.
        serverAt(day(1), LocalTime.of(14, 31))
        pass(Duration.ofMinutes(1))
        waitUntil { maps.text(R.id.pincode_tv).matches(Regex("\\d{6}")) }
        assertEquals("Flat_a27", maps.text(R.id.wifiText))  // the PIN of the reservation on the sheet
        assertTrue(maps.text(R.id.time_remaining_tv) in setOf("21:29", "21:28"))  // the countdown restarts from the fresh time
    }

    @Test
    fun j13TheSlidersCheckInWithAWelcomeAndCheckOutToTheFinalScreen() {
        client("79168000013")
        bindCard()
        val order = paidStay(29, 1)
        serverAt(day(1), LocalTime.of(14, 40))
        val maps = startApp()
        slide(maps, R.id.slide_apartment)
        waitUntil { status(order) == 10 && maps.main() is WelcomeFragment }
        // Leaving the welcome screen returns to the stay sheet, whose slider now ends the stay.
        maps.findViewById<View>(R.id.start_use).performClick()

        slide(maps, R.id.slide_apartment)  // the open order asks first; "not yet" keeps it open
        dialog(R.id.prolongation_finish_dialog_cancel).performClick()
        assertEquals(maps.getString(R.string.finish_book), maps.findViewById<SlideToActView>(R.id.slide_apartment).text)
        assertEquals(10, status(order))

        // The mini slider on the same sheet also ends the stay, this time confirmed, which leads
        // to status 20 and the final screen; the strip then has nothing to show.
        slide(maps, R.id.slide_apartment_mini)
        dialog(R.id.prolongation_finish_continue).performClick()
        waitUntil { status(order) == 20 && maps.main() is FinalFragment }
        waitUntil { maps.findViewById<View>(R.id.reservations_rv).visibility == View.GONE }
    }

    @Test
    fun j14TheDoorButtonsTurnBluetoothOnAndUnlockAndLockTheDoor() {
        client("79168000014")
        bindCard()
        paidStay(30, 1)
        serverAt(day(1), LocalTime.of(14, 40))
        val lock = TestServer.server.lock(30)
        System.setProperty("ttlock.locks", lock)
        // The part of the lock string after '=' is taken as the MAC used to ask the TTLock client
        // for the lock's state.
        val mac = lock.substringAfter('=')
        val maps = startApp()

        // With Bluetooth off, the first tap shows the in-progress label, and the unlock completes
        // only after the STATE_ON broadcast.
        maps.findViewById<View>(R.id.open_door_button).performClick()
        assertEquals("Открывается", maps.text(R.id.open_door_button))
        bluetoothTurnsOn()
        waitUntil { maps.text(R.id.open_door_button) == "Открыть дверь" }
        assertFalse(TTLockClient.getDefault().isLocked(mac))

        maps.findViewById<View>(R.id.close_door_button_mini).performClick()
        waitUntil { maps.text(R.id.close_door_button_mini) == "Закрыть дверь" }
        assertTrue(TTLockClient.getDefault().isLocked(mac))
        // Neither door action left a dialog, so neither took the failure path.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun j15CancellingWithRefundClosesTheSheetAndRefreshesTheStrip() {
        client("79168000015")
        bindCard()
        val order = paidStay(24, 10)
        val maps = startApp()
        maps.findViewById<View>(R.id.cancel_book_btn_with_refund).performClick()
        dialog(R.id.cancel_dialog_continue).performClick()
        waitUntil { maps.findViewById<View>(R.id.reservations_rv).visibility == View.GONE }
        assertEquals(30, status(order))
        // A second of looper time lets the sheet's collapse settle before its state and zero peek
        // height are read.
        pass(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, maps.sheetBehaviorApartmentBooking.state)
        assertEquals(0, maps.sheetBehaviorApartmentBooking.peekHeight)
    }

    @Test
    fun j16ExtendOffersBookingTheSameApartmentOrTheMap() {
        client("79168000016")
        bindCard()
        paidStay(25, 1)
        serverAt(day(1), LocalTime.of(16, 0))
        val maps = startApp()
        maps.findViewById<View>(R.id.extend).performClick()
        dialog(R.id.prolongation_reservation_continue).performClick()
        // This is a lambda because the container's fragment changes after the dialog; as? gives
        // null while something else holds the container, so waitUntil can keep polling.
        val booking = { maps.supportFragmentManager.findFragmentById(R.id.containerBooking) as? BookingFragment }
        waitUntil { booking()?.view?.findViewById<RecyclerView>(R.id.rv_calendar)?.adapter != null }  // its calendar came from the server
        // Booking is offered for the same apartment, so its title equals the stay sheet's.
        assertEquals(maps.text(R.id.title_apartment_booking), booking()!!.requireView().findViewById<TextView>(R.id.booking_title).text.toString())
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, maps.sheetBehaviorBooking.state)

        maps.findViewById<View>(R.id.extend).performClick()
        // Choosing the map instead hides the stay sheet.
        dialog(R.id.prolongation_reservation_dialog_map).performClick()
        pass(Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, maps.sheetBehaviorApartmentBooking.state)
    }

    @Test
    fun theSheetFollowsTheTimeToTheStayAndEachCancelKeepsItsType() {
        client("79168000017")
        bindCard()
        paidStay(22, 1)
        val week = paidStay(23, 3)
        paidStay(26, 12)
        // At 14:57:30 on day(1) the first stay is moments from check-in, so no cancel button shows
        // and the mini door controls are visible.
        serverAt(day(1), LocalTime.of(14, 57, 30))
        val maps = startApp()
        val cancels = listOf(R.id.cancel_book_btn_with_refund, R.id.cancel_book_btn_without_refund)
        assertEquals(listOf(View.GONE, View.GONE), cancels.map { maps.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, maps.findViewById<View>(R.id.open_door_container_mini).visibility)
        pass(Duration.ofMinutes(3))  // check-in time passes on the sheet's own clock
        waitUntil { maps.main() is WelcomeFragment }
        assertEquals(maps.getString(R.string.finish_book), maps.findViewById<SlideToActView>(R.id.slide_apartment).text)

        // Each reservation offers one kind of cancel: apartment 26's sheet shows the refund
        // button, and apartment 23's sheet the one without refund.
        pick(maps, 2)
        waitUntil { maps.text(R.id.wifiText) == "Flat_a26" }
        assertEquals(listOf(View.VISIBLE, View.GONE), cancels.map { maps.findViewById<View>(it).visibility })
        pick(maps, 1)
        waitUntil { maps.text(R.id.wifiText) == "Flat_a23" }
        assertEquals(listOf(View.GONE, View.VISIBLE), cancels.map { maps.findViewById<View>(it).visibility })
        maps.findViewById<View>(R.id.cancel_book_btn_without_refund).performClick()
        dialog(R.id.cancel_dialog_continue).performClick()
        // Cancelling without refund gives the order status 31, unlike the 30 a refund cancel gives
        // in j15.
        waitUntil { status(week) == 31 }
    }

    @Test
    fun theCountdownsEndClosesTheStay() {
        client("79168000018")
        bindCard()
        val order = paidStay(20, 0)
        serverAt(day(1), LocalTime.of(11, 59, 10))
        // The app is not waited on through startApp; with the server at 11:59:10, the countdown
        // has to close the zero-night stay to status 20 by itself.
        val maps = next(launchApp()) as MapsActivity
        waitUntil { status(order) == 20 && maps.main() is FinalFragment }
    }

    @Test
    fun aStayTheServerWillNotCloseAtItsEndSaysSo() {
        client("79168000020")
        bindCard()
        val order = paidStay(18, 0)
        serverAt(day(1), LocalTime.of(11, 58, 10))
        val maps = startApp()
        // The order is cancelled through the API behind the app's back, so when its end arrives a
        // minute later the app shows the unknown-error toast instead of the final screen.
        runBlocking { TestServer.api(TestServer.preferences()).cancelReservationNoRefund(order) }  // cancelled meanwhile
        pass(Duration.ofMinutes(1))
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error) }
        assertFalse(maps.main() is FinalFragment)
    }

    @Test
    fun doorFailuresShowTheBluetoothDialogAndRestoreTheButton() {
        client("79168000019")
        bindCard()
        paidStay(19, 1)
        serverAt(day(1), LocalTime.of(14, 40))
        val maps = startApp()
        maps.findViewById<View>(R.id.open_door_button).performClick()
        bluetoothTurnsOn()
        waitUntil { ShadowDialog.getShownDialogs().isNotEmpty() }  // no lock in range: the scan gives up after 8 s
        // After each failure the button goes back to its idle label.
        assertEquals("Открыть дверь", maps.text(R.id.open_door_button))
        assertEquals("Не удалось найти ни одного замка доступного для открытия", dialog(R.id.bluetooth_dialog_text).text.toString())

        System.setProperty("ttlock.locks", TestServer.server.lock(1))  // a neighbour's lock: the server refuses its data
        maps.findViewById<View>(R.id.close_door_button).performClick()
        // getShownDialogs keeps every dialog shown so far, so the count rises by one per failure:
        // 2 after the close attempt and 3 after the next open.
        waitUntil { ShadowDialog.getShownDialogs().size == 2 }
        assertEquals("Закрыть дверь", maps.text(R.id.close_door_button))
        assertEquals("Не удалось найти ни одного замка доступного для закрытия", dialog(R.id.bluetooth_dialog_text).text.toString())

        TestServer.preferences().token = "ended"  // the session ended at the server: it refuses the lock data outright
        maps.findViewById<View>(R.id.open_door_button).performClick()
        waitUntil { ShadowDialog.getShownDialogs().size == 3 }
        assertEquals("Открыть дверь", maps.text(R.id.open_door_button))
    }

    // ---- the server's clock, the app from its start and the user's hand on the stay sheet ----

    private fun serverAt(date: LocalDate, time: LocalTime) {
        // d is measured from the current Moscow time, and only its change since the previous call
        // is applied. For example, a first call for 25 hours ahead shifts by 25 hours, and a later
        // call 2 minutes further on shifts by 2 minutes less the real time that has passed.
        val d = Duration.between(LocalDateTime.now(msk), date.atTime(time))
        TestServer.server.shiftClock(d.minus(shift))
        shift = d
    }

    private fun startApp(): MapsActivity {
        val maps = next(launchApp()) as MapsActivity
        // Non-empty Wi-Fi text on the booking fragment shows that the stay sheet has loaded a
        // reservation.
        waitUntil { maps.getApartmentBookingFragment()?.view?.findViewById<TextView>(R.id.wifiText)?.text?.isNotEmpty() == true }
        return maps
    }

    /**
     * Looks in the stay sheet fragment's view first and falls back to the activity's own views.
     */
    private fun MapsActivity.text(id: Int) = getApartmentBookingFragment()?.view?.findViewById<TextView>(id)?.text?.toString()
        ?: findViewById<TextView>(id).text.toString()

    /** What Android broadcasts once the Bluetooth adapter has come on. */
    private fun bluetoothTurnsOn() =
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))

    private fun MapsActivity.main() = supportFragmentManager.findFragmentById(R.id.containerMain)

    /**
     * Advances the paused main looper by the given time, running every task due within it; with
     * ZERO it runs only what is due now.
     */
    private fun pass(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun slide(maps: MapsActivity, id: Int) {
        // completeSlider finishes the slide without any touch events, and two seconds of looper
        // time let what it posts run.
        maps.getApartmentBookingFragment()!!.requireView().findViewById<SlideToActView>(id).completeSlider()
        pass(Duration.ofSeconds(2))
    }

    private fun pick(maps: MapsActivity, position: Int) {
        pass(Duration.ofMillis(100))  // a frame: the strip lays out its bubbles
        maps.findViewById<RecyclerView>(R.id.reservations_rv)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // A zero-length pass runs the work that the click posted.
        pass(Duration.ZERO)
    }

    /** A view of the dialog on top, as the user sees it. */
    private fun dialog(id: Int): TextView = ShadowDialog.getLatestDialog().findViewById(id)
}
