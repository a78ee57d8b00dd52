/*
 * Sets the two injectable fields of an AuthorizationViewModel after it has been built. An injector
 * instance holds providers and resolves them on every injectMembers call. The static setters take
 * ready values and are what AuthorizationViewModel_Factory uses.
 */
package com.velberio.domain;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationViewModel_MembersInjector implements MembersInjector<AuthorizationViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AuthorizationViewModel_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<AuthorizationViewModel> create(
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AuthorizationViewModel_MembersInjector(apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Resolves apiServiceProvider and then preferencesManagerProvider, so repeated calls replace
   * both fields with fresh provider results.
   */
  @Override
  public void injectMembers(AuthorizationViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * A plain field store with no validation; it works only because the field is accessible within
   * com.velberio.domain.
   */
  public static void injectApiService(AuthorizationViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectPreferencesManager(AuthorizationViewModel instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
