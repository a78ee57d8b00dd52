/*
 * Drives the app's ViewModels against the stub server. Each ViewModel gets its ApiService and
 * PreferencesManager from model(), and results are read through LiveData.await or through
 * callbacks polled by waitUntil. The token that sign-in stores in preferences is what later calls
 * carry, so tests needing a client sign in first. Each test uses its own phone number because
 * every test in the run shares one server.
 */
package com.velberio.domain

import com.velberio.R
import com.velberio.TestServer
import com.velberio.await
import com.velberio.day
import com.velberio.midnight
import com.velberio.model
import com.velberio.signIn
import com.velberio.common.PreferencesManager
import com.velberio.data.api.PaymentRequest
import com.velberio.data.api.PriceByPeriodRequest
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.model.DateModel
import com.velberio.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var prefs: PreferencesManager

    @Before
    fun setUp() {
        // Built over the application's shared preferences, the same ones model() hands to the
        // ViewModels, so reads here see what sign-in stored.
        prefs = TestServer.preferences()
    }

    @Test
    fun aWrongSmsCodeFailsAndTheRightOneSignsInANewClient() {
        val auth = model(AuthorizationViewModel(app))
        auth.sendPhone("79160000001")
        auth.sendPhoneLiveData.await()
        // A wrong code posts the generic error text and leaves no token. The same ViewModel then
        // succeeds with the code the server recorded, posting 0.
        auth.sendCode("79160000001", "000000")
        assertEquals(app.getString(R.string.unknown_error), auth.errorLiveData.await())
        assertEquals(null, prefs.token)
        auth.sendCode("79160000001", TestServer.server.lastCode("79160000001"))
        assertEquals(0, auth.sendCodeLiveData.await())
        assertTrue(!prefs.token.isNullOrEmpty())
    }

    @Test
    fun theStoredTokenIdentifiesTheClientOnLaterCalls() {
        val cards = model(CardsViewModel(app))
        // This CardsViewModel gets its ApiService before any sign-in and keeps it. Its second call
        // succeeds, so the stored token is picked up per request, not when the ApiService was
        // built.
        cards.getUserInfo()
        assertEquals(app.getString(R.string.unknown_error), cards.errorLiveData.await())
        val auth = signIn("79160000002")
        auth.sendRegistrationSettings("Анна", "Иванова", "Петровна", "anna@example.com")
        auth.sendRegistrationSettingsLiveData.await()
        cards.getUserInfo()
        assertEquals("Анна", cards.userInfoLiveData.await()?.firstname)
    }

    @Test
    fun filtersNarrowTheListAndTheCountAlike() {
        val maps = model(MapsViewModel(app))
        val filter = model(FilterViewModel(app))
        val near = ApartmentFilterRequest(lat = 55.7558, lng = 37.6173)
        maps.getApartments(near)
        val all = maps.apartmentsLiveData.await()
        filter.getApartmentsCount(near)
        assertEquals(all.size, filter.apartmentsCountLiveData.await())

        val cheap = ApartmentFilterRequest(lat = 55.7558, lng = 37.6173, costTo = 4000.0)
        // await waits for a non-null value, so the old list is cleared first. Otherwise it would
        // return the first query's result at once.
        maps.apartmentsLiveData.value = null
        maps.getApartments(cheap)
        val some = maps.apartmentsLiveData.await()
        // The cost cap must drop some apartments but not all, and the count endpoint must agree
        // with the filtered list.
        assertTrue(some.size in 1 until all.size)
        assertTrue(some.all { it.cost <= 4000.0 })
        filter.apartmentsCountLiveData.value = null
        filter.getApartmentsCount(cheap)
        assertEquals(some.size, filter.apartmentsCountLiveData.await())
    }

    @Test
    fun theCalendarShowsBusyDaysAndThePriceCoversTheNights() {
        val maps = model(MapsViewModel(app))
        maps.getSettings()
        // getSettings stores the calendar period in preferences; the wait makes sure it is there
        // before the calendar is requested.
        waitUntil { prefs.filterCalendarPeriodDays > 0 }
        val apartment = model(ApartmentViewModel(app))
        var days: List<DateModel>? = null
        apartment.getCalendarApartment(1, { days = it }, {})
        waitUntil { days != null }
        val busy = days!!.filter { it.isBusy }.map { it.date }
        assertTrue(busy.containsAll(listOf(day(2), day(3), day(4)).map { it.toString() }))
        assertFalse(busy.contains(day(6).toString()))

        var price: Double? = null
        apartment.getPriceByPeriod(PriceByPeriodRequest(1, day(6).toString(), day(8).toString()), { price = it }, {})
        waitUntil { price != null }
        // From day 6 to day 8 is two nights, so the price comes to 2 × 7500.
        assertEquals(2 * 7500.0, price!!, 0.0)
    }

    @Test
    fun busyDatesCannotBeReservedAndAnUnboundCardCannotPay() {
        signIn("79160000003", approved = true)
        val apartment = model(ApartmentViewModel(app))
        var failure: String? = null
        // Both callbacks write failure, the success one with a "reserved" prefix, so the wait ends
        // either way and the check tells which ran. Days 2 to 4 are among the busy days checked
        // above.
        apartment.createReservation(1, midnight(2) to midnight(4), { failure = "reserved $it" }, { failure = it })
        waitUntil { failure != null }
        assertFalse(failure!!.startsWith("reserved"))

        var orderId: Int? = null
        apartment.createReservation(1, midnight(20) to midnight(22), { orderId = it }, {})
        waitUntil { orderId != null }
        val cards = model(CardsViewModel(app))
        cards.payForOrder(PaymentRequest(orderId!!, "no-such-binding"))
        // A binding id the server does not know yields result -1 in the payment LiveData.
        assertEquals(-1, cards.paymentLiveData.await()?.result)
    }

    @Test
    fun aCancelledReservationFreesItsDays() {
        signIn("79160000004", approved = true)
        val apartment = model(ApartmentViewModel(app))
        var orderId: Int? = null
        apartment.createReservation(2, midnight(30) to midnight(31), { orderId = it }, {})
        waitUntil { orderId != null }
        val maps = model(MapsViewModel(app))
        var cancelled = false
        maps.cancelReservationNoRefund(orderId!!, { cancelled = true }, {})
        waitUntil { cancelled }
        var again: Int? = null
        // The same nights can be reserved again, under a new order id, only because the no-refund
        // cancellation released them.
        apartment.createReservation(2, midnight(30) to midnight(31), { again = it }, {})
        waitUntil { again != null }
        assertNotEquals(orderId, again)
    }
}
