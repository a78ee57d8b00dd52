/*
 * Fills apiService and preferencesManager on an existing RegistrationChatViewModel. With an
 * injector instance, the values come from the stored providers. With the static setters, the
 * caller passes them in, as RegistrationChatViewModel_Factory does right after construction.
 */
package com.velberio.domain;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationChatViewModel_MembersInjector implements MembersInjector<RegistrationChatViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public RegistrationChatViewModel_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<RegistrationChatViewModel> create(
      Provider<ApiService> apiServiceProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RegistrationChatViewModel_MembersInjector(apiServiceProvider, preferencesManagerProvider);
  }

  /**
   * Both providers are queried on every call and their results replace the current fields, with
   * apiService assigned before preferencesManager.
   */
  @Override
  public void injectMembers(RegistrationChatViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Writes straight into the field with no validation, which requires the field to be accessible
   * within com.velberio.domain.
   */
  public static void injectApiService(RegistrationChatViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectPreferencesManager(RegistrationChatViewModel instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
