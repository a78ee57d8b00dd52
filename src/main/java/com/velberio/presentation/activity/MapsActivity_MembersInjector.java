/*
 * Fills four fields of a MapsActivity from providers held since construction: GPS helper,
 * view-model factory, Picasso and preferences. injectMembers pulls one value from each provider in
 * that order and passes it to the matching static setter. The setters also work alone, so a caller
 * can set or replace one field without touching the others.
 */
package com.velberio.presentation.activity;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.GpsHelper;
import com.velberio.common.PreferencesManager;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapsActivity_MembersInjector implements MembersInjector<MapsActivity> {
  private final Provider<GpsHelper> gpsHelperProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  /**
   * create forwards its four providers here unchanged and in the same order, and nothing is read
   * from them until injectMembers runs.
   */
  public MapsActivity_MembersInjector(Provider<GpsHelper> gpsHelperProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.gpsHelperProvider = gpsHelperProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.picassoProvider = picassoProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<MapsActivity> create(Provider<GpsHelper> gpsHelperProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new MapsActivity_MembersInjector(gpsHelperProvider, viewModelFactoryProvider, picassoProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(MapsActivity instance) {
    // Fields are set one at a time with no rollback. If the Picasso provider's get() throws,
    // gpsHelper and viewModelFactory are already assigned and preferencesManager keeps its old
    // value.
    injectGpsHelper(instance, gpsHelperProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Each setter writes exactly one field and reads nothing, so it can run on an activity whose
   * other fields are still unset.
   */
  public static void injectGpsHelper(MapsActivity instance, GpsHelper gpsHelper) {
    instance.gpsHelper = gpsHelper;
  }

  public static void injectViewModelFactory(MapsActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPicasso(MapsActivity instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectPreferencesManager(MapsActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
