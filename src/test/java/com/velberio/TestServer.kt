package com.velberio

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.di.module.NetworkModule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
