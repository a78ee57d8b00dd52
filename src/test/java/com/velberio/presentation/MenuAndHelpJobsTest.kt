/*
 * Walks the app's screens in Robolectric against the stub server: flaw reports with camera photos,
 * the help and support sheet, the main menu and its screens, the apartment menu, FAQ, history, and
 * the profile with logout. Each test first builds its state through the app's own calls, such as
 * signIn, client, reserve, paidStay and bindCard, using its own phone number. It then starts the
 * app through launchApp and next and checks bottom sheet states, the fragments in their containers
 * and the dark overlay. Clicks are followed by idle() so posted work runs, and server results are
 * awaited with waitUntil.
 */
package com.velberio.presentation

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.velberio.R
import com.velberio.TestServer
import com.velberio.bindCard
import com.velberio.client
import com.velberio.day
import com.velberio.launchApp
import com.velberio.next
import com.velberio.paidStay
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.CameraActivity
import com.velberio.presentation.activity.FixFlawsActivity
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.fragment.ComplainFragment
import com.velberio.presentation.fragment.FaqMenuFragment
import com.velberio.presentation.fragment.FavoriteFragment
import com.velberio.presentation.fragment.HistoryFragment
import com.velberio.presentation.fragment.MenuApartmentFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.fragment.SettingsFragment
import com.velberio.reserve
import com.velberio.signIn
import com.velberio.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** J17-J23: flaw reports with photos, help, the main and apartment menus, FAQ, history, profile and logout. */
@RunWith(RobolectricTestRunner::class)
class MenuAndHelpJobsTest {
    /**
     * The application Robolectric sets up for the test; it supplies strings, the camera permission
     * and intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aFlawReportWithAMessageAndACameraPhotoReachesTheServer() {
        val phone = "79165550017"
        // paidStay books from day 0 for two nights. The block runs with the server clock past
        // 15:01 of that day, and the flaw report button is then waited for on the stay sheet.
        withStayBegun {
            signIn(phone, approved = true)
            bindCard()
            val orderId = paidStay(29, 0, 2)
            val map = onTheMap(phone)
            val sheet = map.getApartmentBookingFragment()!!.requireView()
            waitUntil { sheet.findViewById<View>(R.id.fix).isShown }
            sheet.findViewById<View>(R.id.fix).performClick()
            // The button starts FixFlawsActivity; next builds it from the started intent as
            // Android would.
            val fix = next(map) as FixFlawsActivity
            fix.findViewById<EditText>(R.id.fix_message_et).setText("Не работает чайник")
            takePhoto(fix)
            // The server prints each report it takes, so stdout is captured from the send until
            // the screen finishes.
            val log = serverLog {
                fix.findViewById<View>(R.id.fix_send_btn).performClick()
                waitUntil { fix.isFinishing }
            }
            assertEquals(app.getString(R.string.fix_flaws_sent), ShadowToast.getTextOfLatestToast())
            // The logged line names the order, the number of photos and the message text.
            assertTrue(log, log.contains("for order $orderId: 1 photo(s), message: Не работает чайник"))
        }
    }

    @Test
    fun photosAreAddedAndRemovedAndTheMessageIsOptionalButNotBoth() {
        val phone = "79165550027"
        signIn(phone, approved = true)
        val orderId = reserve(27, 50, 1)
        // An unpaid reservation far ahead is enough here, because the screen is launched directly
        // with its ORDER_ID.
        val fix = launchFix(orderId)
        takePhoto(fix)
        takePhoto(fix)
        assertEquals(2, fix.photos.size)
        // The grid holds one cell per photo plus the add cell, so 2 photos give 3 cells. Removing
        // the first photo leaves 1 photo and 2 cells.
        assertEquals(3, photoCells(fix).adapter!!.itemCount)
        photoCells(fix).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fix_delete).performClick()
        assertEquals(1, fix.photos.size)
        assertEquals(2, photoCells(fix).adapter!!.itemCount)
        val log = serverLog {
            fix.findViewById<View>(R.id.fix_send_btn).performClick()
            waitUntil { fix.isFinishing }
        }
        // No text was typed, so the report goes with the message null.
        assertTrue(log, log.contains("for order $orderId: 1 photo(s), message: null"))

        val empty = launchFix(orderId)
        // A fresh screen with neither a photo nor a message refuses to send: the generic error
        // toast appears and the activity stays open.
        empty.findViewById<View>(R.id.fix_send_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error) }
        assertFalse(empty.isFinishing)
    }

    @Test
    fun theStaySheetsHelpAndSupportOpenTheHelpSheetThatReportsAFlawOfThisStay() {
        val phone = "79165550018"
        signIn(phone, approved = true)
        bindCard()
        // This is a paid one-night stay from day 3, so the sheet shows an upcoming stay with its
        // help and support buttons.
        val orderId = paidStay(30, 3, 1)
        val map = onTheMap(phone)
        val sheet = map.getApartmentBookingFragment()!!.requireView()
        waitUntil { sheet.findViewById<View>(R.id.help).isShown }
        sheet.findViewById<View>(R.id.help).performClick()
        idle()
        // Help expands the complain sheet. Its report item starts FixFlawsActivity with this
        // stay's order id as ORDER_ID and collapses the sheet again.
        assertEquals(STATE_EXPANDED, map.sheetBehaviorComplain.state)
        val help = map.supportFragmentManager.findFragmentById(R.id.containerComplain) as ComplainFragment
        help.requireView().findViewById<View>(R.id.complain_report).performClick()
        idle()
        val report = shadowOf(map).nextStartedActivity
        assertEquals(FixFlawsActivity::class.java.name, report.component!!.className)
        assertEquals(orderId, report.getIntExtra("ORDER_ID", 0))
        assertEquals(STATE_COLLAPSED, map.sheetBehaviorComplain.state)

        // Support opens the same sheet; closing it collapses the sheet and hides the dark overlay
        // over the map.
        sheet.findViewById<View>(R.id.support_btn).performClick()
        idle()
        assertEquals(STATE_EXPANDED, map.sheetBehaviorComplain.state)
        map.supportFragmentManager.findFragmentById(R.id.containerComplain)!!.requireView()
            .findViewById<View>(R.id.btn_close).performClick()
        idle()
        assertEquals(STATE_COLLAPSED, map.sheetBehaviorComplain.state)
        assertEquals(View.GONE, map.findViewById<View>(R.id.transparent_dark).visibility)
    }

    @Test
    fun theMenuOpensFaqFavouritesHistoryAndProfileAndCloses() {
        val map = onTheMap("79165550019")
        val menu = openMenu(map)
        // The menu shows the first name that client() put in the profile.
        assertEquals("Ольга", menu.requireView().findViewById<TextView>(R.id.menu_name).text.toString())
        // Each item must show its own fragment in the action container, with that sheet expanded
        // and the menu's overlay visible. Back must collapse the sheet, remove the fragment and
        // hide the overlay before the next item is tried.
        for ((item, screen) in listOf(R.id.menu_faq to FaqMenuFragment::class.java, R.id.menu_favorite to FavoriteFragment::class.java,
            R.id.menu_history to HistoryFragment::class.java, R.id.menu_settings to SettingsFragment::class.java)) {
            menu.requireView().findViewById<View>(item).performClick()
            idle()
            val shown = map.supportFragmentManager.findFragmentById(R.id.containerMenuAction)!!
            assertEquals(screen, shown.javaClass)
            assertEquals(STATE_EXPANDED, map.sheetBehaviorMenuAction.state)
            assertEquals(View.VISIBLE, menu.requireView().findViewById<View>(R.id.transparent_dark).visibility)
            shown.requireView().findViewById<View>(R.id.btn_back).performClick()
            idle()
            assertEquals(STATE_COLLAPSED, map.sheetBehaviorMenuAction.state)
            assertNull(map.supportFragmentManager.findFragmentById(R.id.containerMenuAction))
            assertEquals(View.GONE, menu.requireView().findViewById<View>(R.id.transparent_dark).visibility)
        }
        menu.requireView().findViewById<View>(R.id.btn_close).performClick()
        idle()
        // Closing the menu removes MenuFragment from the main container.
        assertNull(map.supportFragmentManager.findFragmentById(R.id.containerMain))
    }

    @Test
    fun theCardsMenuShowsTheApartmentOpensHelpAndCloses() {
        val phone = "79165550020"
        signIn(phone)
        // After propose for this phone, the map shows an apartment fragment. The wait polls until
        // that fragment's view exists and holds the menu button.
        TestServer.server.propose(phone, 12)
        val map = onTheMap(phone)
        waitUntil { map.getApartmentFragment()?.view?.findViewById<View>(R.id.menu) != null }
        map.getApartmentFragment()!!.requireView().findViewById<View>(R.id.menu).performClick()
        idle()
        assertEquals(STATE_EXPANDED, map.sheetBehaviorMenuApartment.state)
        val menu = map.supportFragmentManager.findFragmentById(R.id.containerMenuApartment) as MenuApartmentFragment
        // The apartment menu takes its title from the apartment the map holds as current.
        assertEquals(map.getCurrentApartment()!!.apartmentName, menu.requireView().findViewById<TextView>(R.id.menu_apartment_title).text.toString())
        menu.requireView().findViewById<View>(R.id.menu_apartment_complain).performClick()
        idle()
        assertEquals(STATE_EXPANDED, map.sheetBehaviorComplain.state)
        map.supportFragmentManager.findFragmentById(R.id.containerComplain)!!.requireView().findViewById<View>(R.id.btn_close).performClick()
        idle()
        assertEquals(STATE_COLLAPSED, map.sheetBehaviorComplain.state)
        // The overlay stays visible after the complain sheet closes because the apartment menu is
        // still open. It goes only when that menu closes.
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.transparent_dark).visibility)
        menu.requireView().findViewById<View>(R.id.btn_close).performClick()
        idle()
        assertEquals(STATE_COLLAPSED, map.sheetBehaviorMenuApartment.state)
        assertEquals(View.GONE, map.findViewById<View>(R.id.transparent_dark).visibility)
    }

    @Test
    fun theFaqComesFromTheServerExpandsAndCollapses() {
        val faq = openFromMenu(onTheMap("79165550021"), R.id.menu_faq)
        // The wait ends once all six FAQ entries from the server are in the adapter.
        waitUntil { rows(faq).adapter!!.itemCount == 6 }
        // Written as a lambda, so each check looks up the first row afresh after a click.
        val row = { rows(faq).findViewHolderForAdapterPosition(0)!!.itemView }
        assertEquals("Как забронировать квартиру?", row().findViewById<TextView>(R.id.faq_title).text.toString())
        assertEquals(View.GONE, row().findViewById<View>(R.id.faq_desc).visibility)
        // A click on the row toggles its answer between visible and gone.
        row().findViewById<View>(R.id.faq_layout).performClick()
        idle()
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.faq_desc).visibility)
        row().findViewById<View>(R.id.faq_layout).performClick()
        idle()
        assertEquals(View.GONE, row().findViewById<View>(R.id.faq_desc).visibility)
    }

    @Test
    fun theFaqSearchMatchesQuestionsAndAnswersInAnyCase() {
        val faq = openFromMenu(onTheMap("79165550031"), R.id.menu_faq)
        waitUntil { rows(faq).adapter!!.itemCount == 6 }
        val search = faq.requireView().findViewById<EditText>(R.id.et_search)
        // Each count differs from the one before, so the wait sees this query's answer, not a late one.
        for ((query, found) in listOf("ЗАМОК" to 1, "брон" to 5, "bluetooth" to 1, "сауна" to 0, "" to 6)) {
            // setText alone does not filter: the main looper's clock moves 600 ms so the delayed
            // search runs, and then the count is awaited. "ЗАМОК" finds its entry despite the
            // case, and the empty query brings all six back.
            search.setText(query)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            waitUntil { rows(faq).adapter!!.itemCount == found }
        }
        search.setText("замок")
        faq.requireView().findViewById<View>(R.id.btn_back).performClick()  // closed before the search runs: it never does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(null, faq.view)
    }

    @Test
    fun historyShowsPastBookingsWithTheirDatesAndFavourites() {
        val phone = "79165550022"
        signIn(phone, approved = true)
        val api = TestServer.api(TestServer.preferences())
        runBlocking {
            // Two bookings from day 40 for two nights, one cancelled with refund and one without;
            // only apartment 28 becomes a favourite.
            api.cancelReservation(reserve(22, 40, 2))
            api.cancelReservationNoRefund(reserve(28, 40, 2))
            api.addToFavorite(28)
        }
        val history = openFromMenu(onTheMap(phone), R.id.menu_history)
        val list = history.requireView().findViewById<RecyclerView>(R.id.rv_history)
        // Both cancelled bookings appear in history, each with the day 40 to day 42 range in
        // Russian month names.
        waitUntil { list.adapter?.itemCount == 2 }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        val ru = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("ru"))
        val stay = "${day(40).format(ru)} - ${day(42).format(ru)}"
        assertEquals(listOf(stay, stay), rows.map { it.findViewById<TextView>(R.id.history_date_booking).text.toString() })
        // Rows are keyed by title because their order is not checked. Лофт, apartment 28, is
        // ticked and Мансарда is not.
        val favourite = rows.associate { it.findViewById<TextView>(R.id.title_apartment_tv).text.toString() to it.findViewById<CompoundButton>(R.id.favorite_chb) }
        assertEquals(mapOf("Мансарда" to false, "Лофт" to true), favourite.mapValues { it.value.isChecked })
        favourite.getValue("Мансарда").performClick()
        // Ticking Мансарда adds apartment 22 at the server, so the favourites become both
        // apartments; the wait polls the server's list.
        waitUntil { runBlocking { api.getFavorites().body()!!.map { it.apartmentId }.toSet() } == setOf(22, 28) }
    }

    @Test
    fun theProfileComesFromTheServerAndLogoutClearsTheStoredDataAndReturnsToSignIn() {
        val map = onTheMap("79165550023")
        val profile = openFromMenu(map, R.id.menu_settings).requireView()
        // The fields fill in from the server after the screen opens. The first name is waited for
        // before the rest are read, and the phone shows with a leading plus.
        waitUntil { profile.findViewById<EditText>(R.id.name_et).text.toString() == "Ольга" }
        assertEquals("Ким", profile.findViewById<EditText>(R.id.lastname_et).text.toString())
        assertEquals("+79165550023", profile.findViewById<EditText>(R.id.phone_et).text.toString())
        assertEquals("olga@example.com", profile.findViewById<EditText>(R.id.email_et).text.toString())
        profile.findViewById<View>(R.id.logout).performClick()
        idle()
        val prefs = TestServer.preferences()
        assertNull(prefs.token)
        assertFalse(prefs.isRegistrationChatBotComplete)
        assertEquals(AuthorizationActivity::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
        assertTrue(map.isFinishing)
    }

    // ---------------- the state before the jobs, set up through the app's own calls ----------------

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An approved client with a name, signed in again (as the app then goes straight to the map), started as Android starts the app. */
    private fun onTheMap(phone: String): MapsActivity {
        // client() signs in, sends the profile, has the operator approve it and signs in again, so
        // the launcher activity goes on to MapsActivity, which next builds. The map is ready once
        // its progress view is gone.
        client(phone, profile = listOf("Ольга", "Ким", "Игоревна", "olga@example.com"))
        val map = next(launchApp()) as MapsActivity
        waitUntil { map.findViewById<View>(R.id.progress).visibility == View.GONE }
        return map
    }

    /** Runs the block with the server's clock past check-in time of a stay starting today, then puts the clock back. */
    private fun withStayBegun(block: () -> Unit) {
        // At 12:00 Moscow time, day() is today and ahead is 3 h 1 min. Before 11:00, day() is
        // yesterday, its 15:01 has passed and ahead is clamped to zero, so the clock does not
        // move.
        val now = LocalDateTime.now(ZoneId.of("Europe/Moscow"))
        val ahead = Duration.between(now, day().atTime(15, 1)).coerceAtLeast(Duration.ZERO)
        TestServer.server.shiftClock(ahead)
        // The shift is undone in finally because every later test shares the server, even when the
        // block fails.
        try { block() } finally { TestServer.server.shiftClock(ahead.negated()) }
    }

    /** The flaw report screen for an order, as the stay sheet starts it. */
    private fun launchFix(orderId: Int): FixFlawsActivity =
        Robolectric.buildActivity(FixFlawsActivity::class.java, Intent(app, FixFlawsActivity::class.java).putExtra("ORDER_ID", orderId)).setup().get()

    private fun photoCells(fix: FixFlawsActivity) = fix.findViewById<RecyclerView>(R.id.fix_photos_rv)

    /** The add cell opens the app's camera; its picture comes back as Android returns a result. */
    private fun takePhoto(fix: FixFlawsActivity) {
        // The permission is granted before the add cell is tapped, and idle lets the posted work
        // run.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        idle()
        val cells = photoCells(fix)
        // The add cell sits last, after the photos.
        cells.findViewHolderForAdapterPosition(cells.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.add_layout).performClick()
        val request = shadowOf(fix).nextStartedActivityForResult
        // The camera is built from the intent that FixFlawsActivity started for result. Tapping
        // take_picture, then ready once it shows, makes it finish with a result.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
        camera.findViewById<View>(R.id.take_picture).performClick()
        waitUntil { camera.findViewById<View>(R.id.ready).isShown }
        camera.findViewById<View>(R.id.ready).performClick()
        waitUntil { camera.isFinishing }
        // The camera's result code and data go back to FixFlawsActivity as Android would deliver
        // them, and idle lets the grid update.
        shadowOf(fix).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        idle()
    }

    private fun openMenu(map: MapsActivity): MenuFragment {
        map.findViewById<View>(R.id.btn_menu).performClick()
        idle()
        // The menu button shows MenuFragment in the main container.
        return map.supportFragmentManager.findFragmentById(R.id.containerMain) as MenuFragment
    }

    private fun openFromMenu(map: MapsActivity, item: Int): androidx.fragment.app.Fragment {
        openMenu(map).requireView().findViewById<View>(item).performClick()
        idle()
        // Each menu item shows its screen in the action container.
        return map.supportFragmentManager.findFragmentById(R.id.containerMenuAction)!!
    }

    private fun rows(faq: androidx.fragment.app.Fragment) = faq.requireView().findViewById<RecyclerView>(R.id.rv_faq)

    /** What the server prints while the block runs: it logs each flaw report it takes. */
    private fun serverLog(block: () -> Unit): String {
        val out = System.out
        val log = ByteArrayOutputStream()
        // The stream autoflushes and writes UTF-8, so the Cyrillic message reads back intact.
        // stdout is restored in finally even if the block throws.
        System.setOut(PrintStream(log, true, "UTF-8"))
        try { block() } finally { System.setOut(out) }
        return log.toString("UTF-8")
    }
}
