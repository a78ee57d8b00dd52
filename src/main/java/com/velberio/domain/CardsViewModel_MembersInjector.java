/*
 * Assigns ApiService and PreferencesManager into a CardsViewModel. injectMembers resolves the
 * stored providers for an existing instance. The static setters take explicit values, and
 * CardsViewModel_Factory uses them right after construction.
 */
package com.velberio.domain;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardsViewModel_MembersInjector implements MembersInjector<CardsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public CardsViewModel_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<CardsViewModel> create(
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new CardsViewModel_MembersInjector(apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Looks up both providers on each call, so calling it twice replaces the earlier values;
   * apiService is set before preferencesManager.
   */
  @Override
  public void injectMembers(CardsViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Direct assignment with no null check. The field must be non-private for this same-package
   * class to write it.
   */
  public static void injectApiService(CardsViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectPreferencesManager(CardsViewModel instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
