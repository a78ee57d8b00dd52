/*
 * Runs the app's main journeys end to end against the test server under Robolectric: apartment
 * cards, favourites, the booking calendar, signing the contract, paying with a saved card, and
 * managing cards. openMaps launches the app into MapsActivity and keeps its controller in screen,
 * which back and the background and foreground steps drive later. Tests that build the contract or
 * payment screens directly skip it. Most steps click a view and then poll with waitUntil, because
 * server answers arrive asynchronously. Results are confirmed by reading server state back through
 * TestServer's API.
 */
package com.velberio.presentation.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.velberio.R
import com.velberio.TestServer
import com.velberio.bindCard
import com.velberio.client
import com.velberio.common.UrlConstants
import com.velberio.data.api.CreateReservationRequest
import com.velberio.launchApp
import com.velberio.midnight
import com.velberio.next
import com.velberio.presentation.activity.ApartmentContractActivity
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.activity.PaymentCardsActivity
import com.velberio.presentation.adapter.DatesBookingAdapter
import com.velberio.reserve
import com.velberio.row
import com.velberio.settle
import com.velberio.signIn
import com.velberio.status
import com.velberio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J8-J11: apartment card, favourites, booking with contract and payment, payment cards. */
@RunWith(RobolectricTestRunner::class)
class ApartmentJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by openMaps; back and the pause and resume steps use it, so they need openMaps to have
     * run in the same test.
     */
    private lateinit var screen: ActivityController<MapsActivity>

    @Test
    fun j8_theCardOpensFromTheServersProposalAListRowAnotherApartmentAndAMarker() {
        client("79167000101")
        // The test expects the server's proposal to open apartment 5's card with no tap and make
        // it the current apartment.
        TestServer.server.propose("79167000101", 5)
        val maps = openMaps()
        assertEquals("Квартира у метро", card(maps).text(R.id.title_apartment_tv))
        assertEquals(5, maps.getCurrentApartment()?.id)

        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments)
        val first = maps.adapterMainApartment.items[0]
        row(list, 0).performClick()
        val card = card(maps)
        assertEquals(first.apartmentName, card.text(R.id.title_apartment_tv))
        // Three photos and four parameters come from the seeded apartment; facility and rule
        // counts must match the lengths of the row's own name lists.
        assertEquals(3, card.findViewById<ViewPager>(R.id.vp_apartment_photos).adapter?.count)
        assertEquals(4, card.count(R.id.rv_parameters))
        assertEquals(first.furnitureNames.size to first.ruleHouseNames.size, card.count(R.id.rv_facilities) to card.count(R.id.rv_rules))
        assertTrue(card.count(R.id.rv_other) > 0)
        // The metro line must be filled and the travel time must end with the minutes suffix;
        // next_date must end with the first-free-date label.
        assertTrue(card.text(R.id.metro_tv).isNotEmpty() && card.text(R.id.distance_to_metro_tv).endsWith("мин)"))
        assertTrue(card.text(R.id.next_date).endsWith(app.getString(R.string.first_free_date)))
        val parameters = card.findViewById<RecyclerView>(R.id.rv_parameters).adapter
        screen.pause().resume()  // the app went to the background and back: the card is not filled again
        settle()
        // The same adapter instance after resuming shows the card kept its content instead of
        // being refilled.
        assertSame(parameters, card.findViewById<RecyclerView>(R.id.rv_parameters).adapter)

        // The name is read before the click, because the click replaces the card's content with
        // that apartment.
        val otherName = row(card.findViewById(R.id.rv_other), 0).text(R.id.title_apartment_tv)
        row(card.findViewById(R.id.rv_other), 0).performClick()
        assertEquals(otherName, card(maps).text(R.id.title_apartment_tv))

        // The seeded list ends with a disabled apartment: tapping it shows the locked dialog and
        // leaves the previous card in place.
        row(list, list.adapter!!.itemCount - 1).performClick()
        assertTrue(maps.adapterMainApartment.items.last().disabled)
        assertTrue(ShadowDialog.getLatestDialog().isShowing && dialogHas(R.id.apartment_locked_continue))
        assertEquals(otherName, card(maps).text(R.id.title_apartment_tv))

        val loft = maps.adapterMainApartment.items.first { it.id == 7 }
        val map = mapOf(maps)
        // The marker is matched to the loft by latitude only, so this needs that latitude to be
        // unique among the markers.
        val marker = map.markers.first { it.position.latitude == loft.coordinates.lat }
        // Projected to screen pixels so that a real touch on the map view can hit it.
        val at = map.projection.toScreenLocation(marker.position)
        val mapView = maps.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, form a tap that the map treats as a
        // marker click.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x.toFloat(), at.y.toFloat(), 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0))
        val mini = card(maps)
        assertEquals(View.VISIBLE, mini.findViewById<View>(R.id.apartment_mini).visibility)
        assertEquals(loft.apartmentName, mini.text(R.id.title_apartment))
        val fragment = maps.getApartmentFragment()!!
        // While the mini card is open the marker shows an icon other than the fragment's bitmap;
        // closing it must restore that bitmap and collapse the sheet to a 0 peek height.
        assertNotSame(fragment.bitmap, marker.icon.bitmap)
        mini.findViewById<View>(R.id.btn_close_mini).performClick()
        assertSame(fragment.bitmap, marker.icon.bitmap)
        assertEquals(0, maps.sheetBehaviorApartment.peekHeight)
    }

    @Test
    fun j9_favouritesAreMarkedAndUnmarkedThroughTheServerWhereverTheyShow() {
        client("79167000111")
        val maps = openMaps()
        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments)
        val first = maps.adapterMainApartment.items[0]
        // Ticks go to the server, so each check polls the server's favourite ids until they match.
        row(list, 0).findViewById<View>(R.id.favorite_chb).performClick()
        waitUntil { favourites() == listOf(first.id) }

        row(list, 0).performClick()
        val card = card(maps)
        // The card reflects the tick made on the list row, and unticking it there clears it at the
        // server too.
        assertTrue(card.findViewById<CompoundButton>(R.id.favorite_chb).isChecked)
        card.findViewById<View>(R.id.favorite_chb).performClick()
        waitUntil { favourites().isEmpty() }
        row(card.findViewById(R.id.rv_other), 0).findViewById<View>(R.id.favorite_chb).performClick()
        // The first row of the other-apartments list belongs to apartmentsLight[0], whose id is
        // compared as an Int.
        val other = maps.getApartmentFragment()!!.apartmentsLight[0].id!!.toInt()
        waitUntil { favourites() == listOf(other) }

        // The menu fragment opens in containerMain; its favourites and history lists then open in
        // containerMenuAction.
        maps.findViewById<View>(R.id.btn_menu).performClick()
        settle()
        val menu = maps.supportFragmentManager.findFragmentById(R.id.containerMain)!!.requireView()
        menu.findViewById<View>(R.id.menu_favorite).performClick()
        val favouriteList = menuList(maps, R.id.rv_favorite)
        val box = row(favouriteList, 0).findViewById<CompoundButton>(R.id.checkbox_favorite)
        assertTrue(box.isChecked)
        box.performClick()
        waitUntil { favourites().isEmpty() }
        // Rebinding row 0 proves the row reads its checked state from current data after the
        // server change.
        favouriteList.adapter!!.notifyItemChanged(0)
        assertFalse(row(favouriteList, 0).findViewById<CompoundButton>(R.id.checkbox_favorite).isChecked)

        // Creates and at once cancels a reservation for apartment 4 through the API, only so that
        // the history list gets a row for it.
        runBlocking {
            val api = TestServer.api(TestServer.preferences())
            api.cancelReservation(api.createReservation(CreateReservationRequest(4, midnight(30), midnight(31))).body()!!.result)
        }
        menu.findViewById<View>(R.id.menu_history).performClick()
        val past = row(menuList(maps, R.id.rv_history), 0).findViewById<CompoundButton>(R.id.favorite_chb)
        assertFalse(past.isChecked)
        past.performClick()
        waitUntil { favourites() == listOf(4) }
    }

    @Test
    fun j10_aStayIsBookedOnTheCalendarSignedPaidWithASavedCardAndItsSheetOpens() {
        client("79167000121")
        bindCard()
        val maps = openMaps()
        row(maps.findViewById(R.id.rv_apartments), 0).performClick()
        card(maps).findViewById<View>(R.id.booking_btn).performClick()
        val booking = calendar(maps)
        // Rows 51 to 53 are three days but two nights, so the button text must end with the
        // nightly cost times 2.
        row(booking.findViewById(R.id.rv_calendar), 51).performClick()
        row(booking.findViewById(R.id.rv_calendar), 53).performClick()
        waitUntil { booking.findViewById<View>(R.id.booking_btn).isClickable }
        assertTrue(booking.text(R.id.booking_btn_text).endsWith(" за ${maps.getCurrentApartment()!!.cost * 2}₽"))
        booking.findViewById<View>(R.id.booking_btn).performClick()

        val toContract = startedForResult(maps, ApartmentContractActivity::class.java)
        // The map is paused and stopped, as Android does when the contract screen covers it.
        screen.pause().stop()
        val orderId = toContract.intent.getIntExtra(MapsActivity.CURRENT_ORDER_ID, 0)
        // A new order has status 1 at the server; a successful payment moves it to 3, and leaving
        // the contract or payment moves it to 31.
        assertEquals(1, status(orderId))
        val contract = Robolectric.buildActivity(ApartmentContractActivity::class.java, toContract.intent).setup().get()
        val page = contract.findViewById<WebView>(R.id.webview)
        assertEquals(UrlConstants.RESERVATION_CONTRACT, shadowOf(page).lastLoadedUrl)
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand;
        // the agree button is still hidden before that call, as the contract-leaving test asserts.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        contract.findViewById<View>(R.id.btn_agree).performClick()
        waitUntil { contract.isFinishing }
        back(maps, toContract, contract)

        val toPayment = startedForResult(maps, PaymentCardsActivity::class.java)
        screen.pause().stop()
        val payment = Robolectric.buildActivity(PaymentCardsActivity::class.java, toPayment.intent).setup().get()
        val cards = payment.findViewById<RecyclerView>(R.id.cards_rv)
        // Two rows: the one saved card and a trailing add-card row, which j11 clicks as the last
        // row.
        waitUntil { cards.adapter?.itemCount == 2 }
        // A card must be chosen first; the refused-payment test shows that paying with none chosen
        // opens no dialog.
        row(cards, 0).performClick()
        payment.findViewById<View>(R.id.pay_btn).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogSays(R.string.payment_success))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.payment_dialog_continue).performClick()
        assertEquals(3, status(orderId))
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
        back(maps, toPayment, payment)
        // Back on the map, the booking sheet must show the new order number and be peeking.
        waitUntil { maps.getApartmentBookingFragment()?.view?.findViewById<TextView>(R.id.book_number)?.text == "№$orderId" }
        assertTrue(maps.sheetBehaviorApartmentBooking.peekHeight > 0)
    }

    @Test
    fun j11_cardsAreListedAddedThroughTheBankPageAndDeleted() {
        // The user signs in while moderation is refused and is approved afterwards; the map is
        // then expected to greet them with a dialog offering to add a card.
        client("79167000131", approved = false)
        TestServer.server.moderate("79167000131", false)
        signIn("79167000131")
        TestServer.server.moderate("79167000131", true)
        bindCard()
        val maps = next(launchApp()) as MapsActivity
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.moderation_success_dialog_add_card).performClick()
        val payment = next(maps) as PaymentCardsActivity
        val cards = payment.findViewById<RecyclerView>(R.id.cards_rv)
        waitUntil { cards.adapter?.itemCount == 2 }
        // Opened from that dialog with no order, the payment screen hides the pay button.
        assertEquals(View.GONE, payment.findViewById<View>(R.id.pay_btn).visibility)

        row(cards, 1).findViewById<View>(R.id.add_card_layout).performClick()
        settle()
        val page = payment.findViewById<WebView>(R.id.addCardWebview)
        waitUntil { shadowOf(page).lastLoadedUrl != null }
        // bindCard takes the bank page's URL and a card number and returns the success URL, which
        // is handed to the WebView client as the bank's redirect; the list then grows to three
        // rows and the server holds two cards.
        val success = bindCard(shadowOf(page).lastLoadedUrl, "5555555555554444")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, redirect(success))
        waitUntil { payment.findViewById<RecyclerView>(R.id.cards_rv)?.adapter?.itemCount == 3 }
        assertEquals(2, serverCards().size)

        // In edit mode the older card is row 0; deleting it and saving leaves only the new card at
        // the server.
        payment.findViewById<View>(R.id.edit).performClick()
        val list = payment.findViewById<RecyclerView>(R.id.cards_rv)
        assertEquals("411111**1111", row(list, 0).text(R.id.card_tv))
        row(list, 0).findViewById<View>(R.id.delete_card).performClick()
        payment.findViewById<View>(R.id.save).performClick()
        waitUntil { serverCards().size == 1 }
        assertEquals("555555**4444", serverCards()[0].maskedPan)

        TestServer.preferences().token = "ended"  // the session ended at the server: no bank page, and the user is told
        ShadowToast.reset()
        // The add-card row is always last, so its index is itemCount - 1.
        row(list, list.adapter!!.itemCount - 1).findViewById<View>(R.id.add_card_layout).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error) }
    }

    @Test
    fun theCalendarKeepsBusyDaysOutAndTheBookButtonFollowsTheSelectionAndThePrice() {
        client("79167000141")
        val maps = openMaps()
        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments)
        row(list, maps.adapterMainApartment.items.indexOfFirst { it.id == 1 }).performClick()
        card(maps).findViewById<View>(R.id.booking_btn).performClick()
        val booking = calendar(maps)
        val days = booking.findViewById<RecyclerView>(R.id.rv_calendar)
        val button = booking.findViewById<View>(R.id.booking_btn)
        val book = app.getString(R.string.book)
        val seasons = runBlocking { TestServer.api(TestServer.preferences()).getCalendarForApartmentById(1).body()!!.seasons }
        // Day 8's weekday is blue when the server lists its date, at midnight, among the seasons,
        // and gray otherwise.
        val season = (days.adapter as DatesBookingAdapter).dates[8].date + "T00:00:00" in seasons
        assertEquals(app.getColor(if (season) R.color.ColorBlue else R.color.colorGray), row(days, 8).findViewById<TextView>(R.id.week_day).currentTextColor)
        // seed: apartment 1 is taken for the nights 9 and 10, so day 9 is free for a checkout only
        row(days, 10).performClick()
        // Day 10 is busy and day 9 is checkout-only, so neither of these taps starts a range; only
        // the tap on day 7 does, and the button stays off with its plain label.
        row(days, 9).performClick()
        row(days, 7).performClick()
        assertEquals(View.VISIBLE, row(days, 9).findViewById<View>(R.id.only_checkout_tv_1).visibility)
        assertFalse(button.isClickable)
        assertEquals(book, booking.text(R.id.booking_btn_text))
        // Day 9 as the end gives days 7 to 9, two nights, which the seed prices at 15000.0.
        row(days, 9).performClick()
        waitUntil { button.isClickable }
        assertEquals("$book за 15000.0₽", booking.text(R.id.booking_btn_text))
        val picked = days.adapter
        screen.pause().resume()  // the app went to the background and back: the calendar comes again, nothing picked
        // Polls for a new adapter instance, the sign that the calendar was loaded again.
        waitUntil { days.adapter !== picked }
        assertFalse(button.isClickable)
        assertEquals(book, booking.text(R.id.booking_btn_text))

        booking.findViewById<View>(R.id.reset_calendar).performClick()
        assertFalse(button.isClickable)
        assertEquals(book, booking.text(R.id.booking_btn_text))
        // Days 7 to 12 would take in busy days 9 and 10, so the selection is dropped and the
        // button stays off.
        row(days, 7).performClick()
        row(days, 12).performClick()
        settle()
        assertFalse(button.isClickable)
        assertEquals(book, booking.text(R.id.booking_btn_text))
    }

    @Test
    fun leavingTheContractCancelsTheReservationAtTheServerBeforeTheScreenCloses() {
        client("79167000151")
        // The reservation for apartment 2 is made through the API, and the contract screen is
        // built from an intent carrying only its order id, with no map behind it.
        val order = reserve(2, 20, 2)
        val contract = Robolectric.buildActivity(ApartmentContractActivity::class.java,
            Intent(app, ApartmentContractActivity::class.java).putExtra(MapsActivity.CURRENT_ORDER_ID, order)).setup().get()
        assertEquals(View.GONE, contract.findViewById<View>(R.id.btn_agree).visibility)
        // Back does not close the screen at once: the reservation is first cancelled at the server
        // (status 31), and only then does the screen finish with RESULT_CANCELED.
        contract.onBackPressed()
        assertFalse(contract.isFinishing)
        waitUntil { contract.isFinishing }
        assertEquals(31, status(order))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(contract).resultCode)
    }

    @Test
    fun aRefusedPaymentSaysSoAndLeavingThePaymentCancelsTheReservation() {
        client("79167000161")
        bindCard()
        val order = reserve(2, 24, 2)
        val payment = Robolectric.buildActivity(PaymentCardsActivity::class.java, Intent(app, PaymentCardsActivity::class.java)
            .putExtra(MapsActivity.CURRENT_ORDER_ID, order).putExtra(PaymentCardsActivity.IS_NEED_RESULT, true)).setup().get()
        val cards = payment.findViewById<RecyclerView>(R.id.cards_rv)
        waitUntil { cards.adapter?.itemCount == 2 }
        payment.findViewById<View>(R.id.pay_btn).performClick()
        settle()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // With a card chosen, the test expects the server to refuse this order; the fail dialog's
        // continue keeps the screen open and leaves the order at status 1.
        row(cards, 0).performClick()
        payment.findViewById<View>(R.id.pay_btn).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogSays(R.string.payment_fail))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.payment_dialog_continue).performClick()
        assertFalse(payment.isFinishing)
        assertEquals(1, status(order))

        // The screen's own back button cancels the order, like back on the contract.
        payment.findViewById<View>(R.id.btn_back).performClick()
        waitUntil { payment.isFinishing }
        assertEquals(31, status(order))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).resultCode)
    }

    @Test
    fun anUnregisteredUserIsAskedToRegisterInsteadOfMarkingAFavouriteOrBooking() {
        // The demo path passes the start screen through its skip and demo buttons, in that order.
        val maps = openMaps(demo = true)
        val box = row(maps.findViewById(R.id.rv_apartments), 0).findViewById<CompoundButton>(R.id.favorite_chb)
        // A user who is not registered gets the tick reverted and a register dialog instead.
        box.performClick()
        assertFalse(box.isChecked)
        assertTrue(dialogHas(R.id.register_dialog_continue))
        ShadowDialog.getLatestDialog().dismiss()

        row(maps.findViewById(R.id.rv_apartments), 0).performClick()
        val cardBox = card(maps).findViewById<CompoundButton>(R.id.favorite_chb)
        cardBox.performClick()
        assertFalse(cardBox.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        card(maps).findViewById<View>(R.id.booking_btn).performClick()
        val booking = calendar(maps)
        row(booking.findViewById(R.id.rv_calendar), 60).performClick()
        row(booking.findViewById(R.id.rv_calendar), 62).performClick()
        waitUntil { booking.findViewById<View>(R.id.booking_btn).isClickable }
        // Booking without an account also opens the register dialog, whose continue button starts
        // the authorization screen.
        booking.findViewById<View>(R.id.booking_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.register_dialog_continue).performClick()
        assertEquals(AuthorizationActivity::class.java.name, shadowOf(maps).nextStartedActivity.component?.className)
    }

    @Test
    fun editModeDeletesCardsAtTheServerOnlyOnSaveAndEndsBelowTwoCards() {
        client("79167000171")
        // Two cards plus the add-card row make three rows.
        repeat(2) { bindCard() }
        val payment = Robolectric.buildActivity(PaymentCardsActivity::class.java, Intent(app, PaymentCardsActivity::class.java)).setup().get()
        val cards = payment.findViewById<RecyclerView>(R.id.cards_rv)
        waitUntil { cards.adapter?.itemCount == 3 }
        val edit = payment.findViewById<View>(R.id.edit)
        val save = payment.findViewById<View>(R.id.save)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        assertEquals(View.VISIBLE, save.visibility)
        assertEquals(View.VISIBLE, row(cards, 1).findViewById<View>(R.id.delete_card).visibility)
        // Deleting removes the row from the list only; the server keeps both cards until save, and
        // the one remaining card shows no delete button.
        row(cards, 0).findViewById<View>(R.id.delete_card).performClick()
        assertEquals(2, cards.adapter?.itemCount)
        assertEquals(View.GONE, row(cards, 0).findViewById<View>(R.id.delete_card).visibility)
        assertEquals(2, serverCards().size)
        // Save deletes at the server and leaves edit mode; with one card left, the edit button is
        // hidden as well.
        save.performClick()
        waitUntil { save.visibility == View.GONE }
        assertEquals(1, serverCards().size)
        assertEquals(View.GONE, edit.visibility)
    }

    /** The app from its start on the map, with location allowed and a GPS fix near the seed's apartments. */
    private fun openMaps(demo: Boolean = false): MapsActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // Permissions and the GPS provider are set before launch so that the map can ask for a
        // location as soon as it starts.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val start = launchApp()
        if (demo) listOf(R.id.btn_skip, R.id.btn_demo).forEach { start.findViewById<View>(it).performClick() }
        // MapsActivity is built from the intent the start screen launched, so it gets the extras
        // the app passes.
        screen = Robolectric.buildActivity(MapsActivity::class.java, shadowOf(start).nextStartedActivity).setup()
        val maps = screen.get()
        settle()
        // The location reading is sent only after the map is set up and settled; both the
        // wall-clock and the elapsed-realtime times are filled in.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7765; longitude = 37.58; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        waitUntil { maps.adapterMainApartment.itemCount > 0 }
        return maps
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns 0 while the list has no adapter yet.
     */
    private fun View.count(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /** The open apartment card once the server's answer has filled it. */
    private fun card(maps: MapsActivity): View {
        // Pending fragment work runs first, so that the card fragment exists before its title is
        // polled.
        settle()
        val fragment = maps.getApartmentFragment()!!
        waitUntil { fragment.view?.findViewById<TextView>(R.id.title_apartment_tv)?.text?.isNotEmpty() == true }
        return fragment.requireView()
    }

    private fun calendar(maps: MapsActivity): View {
        settle()
        val booking = maps.supportFragmentManager.findFragmentById(R.id.containerBooking)!!.requireView()
        // The adapter appears only once the calendar data has been set, so its presence means the
        // days are ready to click.
        waitUntil { booking.findViewById<RecyclerView>(R.id.rv_calendar).adapter != null }
        return booking
    }

    private fun menuList(maps: MapsActivity, id: Int): RecyclerView {
        settle()
        val list = maps.supportFragmentManager.findFragmentById(R.id.containerMenuAction)!!.requireView().findViewById<RecyclerView>(id)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    private fun mapOf(maps: MapsActivity): GoogleMap {
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync delivers the map through the main looper, so settle must run before the map
        // is read; the !! fails the test if it never came.
        settle()
        return map!!
    }

    private fun dialogHas(id: Int): Boolean = ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null

    /**
     * Searches the latest dialog's whole window for a view whose text contains that string,
     * ignoring case, as findViewsWithText does.
     */
    private fun dialogSays(text: Int): Boolean = ArrayList<View>().also {
        (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView.findViewsWithText(it, app.getString(text), View.FIND_VIEWS_WITH_TEXT)
    }.isNotEmpty()

    /** The map comes back as Android brings it back: restarted, given the result, resumed. */
    private fun back(maps: MapsActivity, started: IntentForResult, from: Activity) {
        // Restart, then the result, then resume, because Android hands the result back before the
        // activity resumes.
        screen.restart()
        shadowOf(maps).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        screen.resume()
    }

    private fun startedForResult(from: Activity, type: Class<out Activity>): IntentForResult {
        var started: IntentForResult? = null
        // Each read takes the next started-for-result intent off the queue, so intents for other
        // screens are passed over until one for the wanted class appears.
        waitUntil { shadowOf(from).nextStartedActivityForResult.also { started = it }?.intent?.component?.className == type.name }
        return started!!
    }

    /**
     * The server's favourite apartment ids, read synchronously so that waitUntil can poll them.
     */
    private fun favourites(): List<Int> = runBlocking { TestServer.api(TestServer.preferences()).getFavorites().body()!!.map { it.apartmentId } }

    private fun serverCards() = runBlocking { TestServer.api(TestServer.preferences()).getCards().body()!! }

    /** The bank's redirect as the WebView hands it to its client. */
    private fun redirect(url: String) = object : WebResourceRequest {
        // A main-frame GET marked as a redirect with no user gesture, as a server-side redirect
        // reaches the WebView client.
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
