/*
 * Fills the apiService and preferencesManager fields of an ApartmentViewModel that already exists.
 * injectMembers takes one value from each stored provider and passes it to the static setters. The
 * view model's factory calls those setters directly, without an injector instance.
 */
package com.velberio.domain;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApartmentViewModel_MembersInjector implements MembersInjector<ApartmentViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ApartmentViewModel_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<ApartmentViewModel> create(
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new ApartmentViewModel_MembersInjector(apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Each call asks both providers again and overwrites both fields, apiService first; a null
   * instance fails on the first write.
   */
  @Override
  public void injectMembers(ApartmentViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Writes the field directly, so apiService must not be private and is reached through the shared
   * package. Neither argument is checked for null.
   */
  public static void injectApiService(ApartmentViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectPreferencesManager(ApartmentViewModel instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
