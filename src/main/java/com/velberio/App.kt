/*
 * Application startup that saves the instance, builds the dependency graph from it, then activates
 * the metrics library with a key from resources and turns on activity auto-tracking.
 * buildAppComponent reads the private app reference, so onCreate must assign it first.
 */
package com.velberio

import android.app.Application
import com.velberio.di.component.AppComponent
import com.velberio.di.component.DaggerAppComponent
import com.velberio.di.module.AppModule
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App: Application() {

    companion object {

        /**
         * Readable anywhere, but only buildAppComponent assigns it; reading it before onCreate
         * runs throws UninitializedPropertyAccessException.
         */
        lateinit var component: AppComponent
            private set

        private lateinit var app: App

        fun buildAppComponent() {
            component = DaggerAppComponent
                .builder()
                .appModule(AppModule(app))
                .build()

        }
    }
    override fun onCreate() {
        super.onCreate()
        app = this
        buildAppComponent()
        val configBuilder = YandexMetricaConfig
            .newConfigBuilder(resources.getString(R.string.app_metrica_api_key))
        val config = configBuilder.build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
