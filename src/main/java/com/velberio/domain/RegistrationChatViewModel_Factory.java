/*
 * Creates RegistrationChatViewModel instances. get() calls the Context-only constructor, then sets
 * apiService and preferencesManager through RegistrationChatViewModel_MembersInjector. Each get()
 * call resolves all three providers once and returns a new object, so any sharing of dependencies
 * between instances depends only on what the providers return.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationChatViewModel_Factory implements Factory<RegistrationChatViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public RegistrationChatViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  /**
   * Field injection comes after construction, so the RegistrationChatViewModel constructor runs
   * before this factory sets apiService or preferencesManager.
   */
  @Override
  public RegistrationChatViewModel get() {
    RegistrationChatViewModel instance = newInstance(contextProvider.get());
    RegistrationChatViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    RegistrationChatViewModel_MembersInjector.injectPreferencesManager(instance, preferencesManagerProvider.get());
    return instance;
  }

  /**
   * Equivalent to the constructor; it keeps the three providers and resolves none of them.
   */
  public static RegistrationChatViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RegistrationChatViewModel_Factory(contextProvider, apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Returns the view model with only its Context-based construction done.
   */
  public static RegistrationChatViewModel newInstance(Context context) {
    return new RegistrationChatViewModel(context);
  }
}
