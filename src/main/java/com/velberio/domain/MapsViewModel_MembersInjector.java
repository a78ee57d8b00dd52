/*
 * Sets the ApiService and PreferencesManager fields of a MapsViewModel after construction.
 * injectMembers resolves the stored providers, while the static setters take explicit values;
 * MapsViewModel_Factory calls the setters directly.
 */
package com.velberio.domain;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapsViewModel_MembersInjector implements MembersInjector<MapsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public MapsViewModel_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<MapsViewModel> create(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new MapsViewModel_MembersInjector(apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Fresh provider lookups on every call; both fields are overwritten, apiService first.
   */
  @Override
  public void injectMembers(MapsViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Stores the argument as given with no null check; the field has to be non-private for this
   * class to write it.
   */
  public static void injectApiService(MapsViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectPreferencesManager(MapsViewModel instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
