package com.velberio

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.di.module.NetworkModule
import com.velberio.domain.AuthorizationViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.Server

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
