/*
 * Fills the preferencesManager field of an AuthorizationActivity: the provider is kept from
 * construction, and injectMembers reads one value from it per call and passes it to the static
 * setter.
 */
package com.velberio.presentation.activity;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationActivity_MembersInjector implements MembersInjector<AuthorizationActivity> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AuthorizationActivity_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<AuthorizationActivity> create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AuthorizationActivity_MembersInjector(preferencesManagerProvider);
  }

  @Override
  public void injectMembers(AuthorizationActivity instance) {
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * The field is written directly, so in the activity it cannot be private; a null instance throws
   * NullPointerException, while a null manager is simply stored.
   */
  public static void injectPreferencesManager(AuthorizationActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
