/*
 * Supplies the app-wide objects: the application as Context, and from it the preferences,
 * Resources, location services, GpsHelper, Picasso and one CompositeDisposable. Every binding
 * except Context is Singleton, so it is built on first request and then reused by the component.
 */
package com.velberio.di.module

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.location.LocationManager

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.velberio.App
import com.velberio.common.GpsHelper
import com.velberio.common.PicassoLoader
import com.velberio.common.PreferencesManager

import dagger.Module
import dagger.Provides

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Singleton

@Module
class AppModule(private val app: App) {

    /**
     * This binding is unscoped but always returns the same application object. The other bindings
     * build on it.
     */
    @Provides
    internal fun provideContext(): Context = app

    @Provides
    @Singleton
    internal fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PreferencesManager.PREF_NAME, Context.MODE_PRIVATE)

    @Provides
    @Singleton
    internal fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    internal fun provideSharedPreferencesHelper(pref: SharedPreferences, gson: Gson): PreferencesManager =
        PreferencesManager(pref, gson)

    @Provides
    @Singleton
    internal fun provideResources(context: Context): Resources = context.resources

    @Provides
    @Singleton
    internal fun provideSettingClient(context: Context): SettingsClient = LocationServices.getSettingsClient(context)

    @Provides
    @Singleton
    internal fun provideLocManager(context: Context): LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Provides
    @Singleton
    internal fun provideGpsUtils(
        context: Context,
        resources: Resources,
        settingsClient: SettingsClient,
        locationManager: LocationManager
    ): GpsHelper = GpsHelper(context, resources, settingsClient, locationManager)

    @Provides
    @Singleton
    internal fun providePicasso(context: Context): Picasso = PicassoLoader.getInstance(context)

    /**
     * One CompositeDisposable is shared by everything that injects it, so disposing it affects all
     * of them. Anything added after disposal is disposed at once.
     */
    @Provides
    @Singleton
    internal fun provideDisposable(): CompositeDisposable = CompositeDisposable()
}
