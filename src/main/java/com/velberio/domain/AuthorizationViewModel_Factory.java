/*
 * Creates AuthorizationViewModel instances. Each get() call passes a Context from its provider to
 * the constructor, then sets apiService and preferencesManager through
 * AuthorizationViewModel_MembersInjector's static methods. No instance is cached, so two get()
 * calls give two separate view models, and their dependencies come from two separate provider
 * lookups.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthorizationViewModel_Factory implements Factory<AuthorizationViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AuthorizationViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  /**
   * The order is constructor, then ApiService, then PreferencesManager, so the constructor cannot
   * rely on either injected field having been set by this factory.
   */
  @Override
  public AuthorizationViewModel get() {
    AuthorizationViewModel instance = newInstance(contextProvider.get());
    AuthorizationViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    AuthorizationViewModel_MembersInjector.injectPreferencesManager(instance, preferencesManagerProvider.get());
    return instance;
  }

  /**
   * Static equivalent of the constructor; it keeps the three providers without calling them.
   */
  public static AuthorizationViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AuthorizationViewModel_Factory(contextProvider, apiServiceProvider, preferencesManagerProvider);
  }

  public static AuthorizationViewModel newInstance(Context context) {
    return new AuthorizationViewModel(context);
  }
}
