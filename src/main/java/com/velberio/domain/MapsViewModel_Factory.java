/*
 * Builds MapsViewModel objects. get() creates one from a Context, then injects apiService and
 * preferencesManager through MapsViewModel_MembersInjector's static setters. The providers are
 * held without being called until get() runs, and each call constructs a new view model and
 * resolves every provider again.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapsViewModel_Factory implements Factory<MapsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public MapsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  /**
   * The constructor runs first, then apiService is set, then preferencesManager. An exception from
   * a provider leaves no instance returned.
   */
  @Override
  public MapsViewModel get() {
    MapsViewModel instance = newInstance(contextProvider.get());
    MapsViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    MapsViewModel_MembersInjector.injectPreferencesManager(instance, preferencesManagerProvider.get());
    return instance;
  }

  /**
   * Static counterpart of the constructor; the providers are only stored, not resolved.
   */
  public static MapsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new MapsViewModel_Factory(contextProvider, apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * The result lacks its injected fields until the setters run.
   */
  public static MapsViewModel newInstance(Context context) {
    return new MapsViewModel(context);
  }
}
