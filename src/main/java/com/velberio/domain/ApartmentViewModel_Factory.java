/*
 * Builds ApartmentViewModel objects for Dagger. get() constructs one from a Context, then fills
 * its apiService and preferencesManager fields through the static helpers of
 * ApartmentViewModel_MembersInjector. The providers are only stored here and are queried inside
 * get(), so each call returns a new view model holding whatever the providers supply at that
 * moment.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApartmentViewModel_Factory implements Factory<ApartmentViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ApartmentViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  /**
   * The object is constructed before any field is set, so this factory has not yet assigned
   * apiService or preferencesManager while the ApartmentViewModel constructor runs.
   */
  @Override
  public ApartmentViewModel get() {
    ApartmentViewModel instance = newInstance(contextProvider.get());
    ApartmentViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    ApartmentViewModel_MembersInjector.injectPreferencesManager(instance, preferencesManagerProvider.get());
    return instance;
  }

  public static ApartmentViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new ApartmentViewModel_Factory(contextProvider, apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Passes only the Context to the constructor; the caller must inject the other two dependencies
   * afterwards.
   */
  public static ApartmentViewModel newInstance(Context context) {
    return new ApartmentViewModel(context);
  }
}
