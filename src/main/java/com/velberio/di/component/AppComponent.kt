/*
 * Declares the app's one dependency graph, built from AppModule and NetworkModule. It has one
 * inject method for each class that takes fields from the graph. Calling inject on an object fills
 * that object's @Inject fields from the graph. Singleton-scoped bindings give one instance for
 * each component instance.
 */
package com.velberio.di.component

import com.velberio.App
import com.velberio.common.MapHelper
import com.velberio.di.module.AppModule
import com.velberio.di.module.NetworkModule
import com.velberio.presentation.activity.ApartmentContractActivity
import com.velberio.presentation.activity.AuthorizationActivity
import com.velberio.presentation.activity.BaseActivity
import com.velberio.presentation.activity.FixFlawsActivity
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.activity.OnboardingActivity
import com.velberio.presentation.activity.RegistrationActivity
import com.velberio.presentation.activity.RegistrationSettingsActivity
import com.velberio.presentation.fragment.AddEditCardFragment
import com.velberio.presentation.fragment.ApartmentBookingFragment
import com.velberio.presentation.fragment.ApartmentFragment
import com.velberio.presentation.fragment.AuthorizationCodeFragment
import com.velberio.presentation.fragment.AuthorizationFragment
import com.velberio.presentation.fragment.BookingFragment
import com.velberio.presentation.fragment.CardsFragment
import com.velberio.presentation.fragment.ComplainFragment
import com.velberio.presentation.fragment.FaqMenuFragment
import com.velberio.presentation.fragment.FavoriteFragment
import com.velberio.presentation.fragment.FiltersFragment
import com.velberio.presentation.fragment.FinalFragment
import com.velberio.presentation.fragment.HistoryFragment
import com.velberio.presentation.fragment.MenuApartmentFragment
import com.velberio.presentation.fragment.MenuFragment
import com.velberio.presentation.fragment.PlacesFragment
import com.velberio.presentation.fragment.SettingsFragment
import com.velberio.presentation.fragment.WelcomeFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent {
    /**
     * Dagger picks the overload by the argument's static type and fills only the fields of that
     * type and its superclasses.
     */
    fun inject(app: App)
    /**
     * A subclass passed here as BaseActivity would get only BaseActivity's fields, not its own.
     */
    fun inject(activity: BaseActivity)
    fun inject(activity: RegistrationActivity)
    fun inject(activity: MapsActivity)
    fun inject(activity: ApartmentContractActivity)
    fun inject(activity: RegistrationSettingsActivity)
    fun inject(activity: AuthorizationActivity)
    fun inject(activity: OnboardingActivity)
    /**
     * FixFlawsActivity calls this in onCreate, right after super.onCreate, to fill
     * viewModelFactory before the ViewModel is created.
     */
    fun inject(activity: FixFlawsActivity)
    fun inject(fragment: FiltersFragment)
    fun inject(fragment: PlacesFragment)
    fun inject(fragment: ApartmentFragment)
    fun inject(fragment: FinalFragment)
    fun inject(fragment: WelcomeFragment)
    fun inject(fragment: ApartmentBookingFragment)
    fun inject(fragment: MenuApartmentFragment)
    fun inject(fragment: ComplainFragment)
    fun inject(fragment: AuthorizationFragment)
    fun inject(fragment: AuthorizationCodeFragment)
    /**
     * BookingFragment calls this in onCreate to fill viewModelFactory, picasso and
     * preferencesManager.
     */
    fun inject(fragment: BookingFragment)
    fun inject(fragment: MenuFragment)
    fun inject(fragment: FaqMenuFragment)
    fun inject(fragment: FavoriteFragment)
    fun inject(fragment: HistoryFragment)
    fun inject(fragment: SettingsFragment)
    fun inject(fragment: CardsFragment)
    fun inject(fragment: AddEditCardFragment)
    /**
     * MapHelper's context comes from AppModule's Context binding, which is the application. Its
     * disposable is the singleton CompositeDisposable.
     */
    fun inject(mapHelper: MapHelper)
}
