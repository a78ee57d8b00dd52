/*
 * Produces CardsViewModel objects. get() builds the view model from a Context, then assigns the
 * ApiService and PreferencesManager fields through CardsViewModel_MembersInjector. The three
 * providers stay unresolved until get() runs, and every get() call resolves each of them once.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardsViewModel_Factory implements Factory<CardsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public CardsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  /**
   * A view model is only returned after both fields are set. If a provider throws, the partly
   * built instance is dropped and nothing is returned.
   */
  @Override
  public CardsViewModel get() {
    CardsViewModel instance = newInstance(contextProvider.get());
    CardsViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    CardsViewModel_MembersInjector.injectPreferencesManager(instance, preferencesManagerProvider.get());
    return instance;
  }

  /**
   * Same as calling the constructor; it exists as a static entry point that takes the three
   * providers.
   */
  public static CardsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new CardsViewModel_Factory(contextProvider, apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Creates the view model without its injected fields, which stay unset until the injector's
   * setters run.
   */
  public static CardsViewModel newInstance(Context context) {
    return new CardsViewModel(context);
  }
}
