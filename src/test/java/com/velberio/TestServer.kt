package com.velberio

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.PaymentRequest
import com.velberio.di.module.NetworkModule
import com.velberio.domain.ApartmentViewModel
import com.velberio.domain.AuthorizationViewModel
import com.velberio.domain.CardsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowLooper
import stubserver.Server
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/** The server replacement of stubs/server, started once on this machine for all tests. */
object TestServer {
    val server: Server by lazy { Server.start("127.0.0.1") }

    fun preferences(): PreferencesManager = PreferencesManager(
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesManager.PREF_NAME, Context.MODE_PRIVATE), Gson()
    )

    /** The app's own network chain, as the DI component joins it. */
    fun api(preferences: PreferencesManager): ApiService {
        server
        val module = NetworkModule()
        val client = module.provideOkHttpClient(RuntimeEnvironment.getApplication(), module.provideInterceptor(preferences))
        return module.provideApiService(module.provideRestAdapter(client))
    }
}

/**
 * The host says what a device says, java.vm.name Dalvik, before each test's app is set up (Robolectric finds this through
 * META-INF/services): Retrofit then hands Call callbacks to the main looper and OkHttp picks its Android platform.
 * Both read it once, when the app first builds its network chain, whichever test does that first.
 */
class DalvikVm : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("java.vm.name", "Dalvik")
    }
}

/** Runs the main looper until the condition holds: network answers arrive on other threads. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Gives a ViewModel what the DI component injects into it. */
fun <T : ViewModel> model(vm: T, preferences: PreferencesManager = TestServer.preferences()): T = vm.also {
    vm.javaClass.getMethod("setApiService", ApiService::class.java).invoke(vm, TestServer.api(preferences))
    runCatching { vm.javaClass.getMethod("setPreferencesManager", PreferencesManager::class.java).invoke(vm, preferences) }
}

/** Signs in through the app's AuthorizationViewModel with the code the server "sent"; approved = the operator's yes. */
fun signIn(phone: String, approved: Boolean = false): AuthorizationViewModel {
    val auth = model(AuthorizationViewModel(RuntimeEnvironment.getApplication()))
    auth.sendPhone(phone)
    auth.sendPhoneLiveData.await()
    auth.sendCode(phone, TestServer.server.lastCode(phone))
    auth.sendCodeLiveData.await()
    if (approved) TestServer.server.moderate(phone, true)
    return auth
}

/** Builds the activity that the given one started, as Android would. */
fun next(activity: Activity): Activity {
    val intent = shadowOf(activity).nextStartedActivity!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Starts the app as Android does: App is already created; the manifest's launcher activity comes up. */
fun launchApp(): Activity {
    TestServer.server
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun <T> LiveData<T>.await(): T {
    waitUntil { value != null }
    return value!!
}

/** Idles the main looper [ms] of its clock in 25 steps, sleeping between them: network answers and clustering run on other threads. */
fun settle(ms: Long = 500) = repeat(25) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 25))
    Thread.sleep(ms / 50)
}

/** The list's row at the position, scrolled into view and laid out. */
fun row(list: RecyclerView, position: Int, settleMs: Long = 500): View {
    list.scrollToPosition(position)
    settle(settleMs)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Days of the booking calendar: before 11:00 Moscow time its first night is still yesterday's. */
fun day(offset: Long = 0): LocalDate = LocalDateTime.now(ZoneId.of("Europe/Moscow")).minusHours(11).toLocalDate().plusDays(offset)

/** The calendar's day as the server's requests write it. */
fun midnight(offset: Long) = "${day(offset)}T00:00:00"

/** A client with a profile, approved (or not) by the operator, signed in again so the app knows its status. */
fun client(phone: String, approved: Boolean = true, profile: List<String> = listOf("Анна", "Иванова", "Петровна", "anna@example.com")) {
    val auth = signIn(phone)
    auth.sendRegistrationSettings(profile[0], profile[1], profile[2], profile[3])
    auth.sendRegistrationSettingsLiveData.await()
    if (approved) TestServer.server.moderate(phone, true)
    signIn(phone)
}

/** Submits the bank's card form (by default of a new session) as the user's browser does; answers where the bank redirects. */
fun bindCard(
    form: String = runBlocking { TestServer.api(TestServer.preferences()).authorizeCard().body()!!.redirectUrl!! },
    pan: String = "4111111111111111"
): String {
    val submit = URL(form.replace("Bank/Form", "Bank/Submit")).openConnection() as HttpURLConnection
    submit.instanceFollowRedirects = false
    submit.requestMethod = "POST"
    submit.doOutput = true
    submit.outputStream.use { it.write("pan=$pan&exp=12/39&cvc=123&action=bind".toByteArray()) }
    assertEquals(302, submit.responseCode)
    return submit.getHeaderField("Location")
}

/** A reservation of the signed-in client from day [from] of the calendar, made as the booking screen makes it; its contract is not signed. */
fun reserve(apartment: Int, from: Long, nights: Long): Int {
    var order: Int? = null
    model(ApartmentViewModel(RuntimeEnvironment.getApplication())).createReservation(apartment, midnight(from) to midnight(from + nights),
        { order = it }, { error(it) })
    waitUntil { order != null }
    return order!!
}

/** Reserved, contract signed and paid with the client's last bound card through the app's ViewModels; returns the order id. */
fun paidStay(apartment: Int, from: Long, nights: Long = 1): Int {
    val order = reserve(apartment, from, nights)
    val cards = model(CardsViewModel(RuntimeEnvironment.getApplication()))
    var signed = false
    cards.sendDocAgreement("reservation_contract", { signed = true }, { error(it) })
    waitUntil { signed }
    cards.getCards()
    cards.payForOrder(PaymentRequest(order, cards.cardsLiveData.await()!!.last().bindingId))
    assertEquals(order, cards.paymentLiveData.await()!!.result)
    return order
}

/** The order's status at the server (1 new, 3 paid, 10 active, 20 done, 30/31 cancelled with/without refund). */
fun status(order: Int): Int =
    Regex("#$order apt\\d+ \\S+ st=(\\d+)").find(TestServer.server.clients())!!.groupValues[1].toInt()
