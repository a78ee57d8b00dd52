/*
 * Gives a RegistrationActivity its view-model factory and preferences manager. Both providers are
 * stored by the constructor or create, and injectMembers reads each once per call, handing the
 * values to the two static setters in field order. The setters can be called alone to set a single
 * field.
 */
package com.velberio.presentation.activity;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationActivity_MembersInjector implements MembersInjector<RegistrationActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public RegistrationActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    // The providers are only stored here, and get() is first called when injectMembers runs.
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<RegistrationActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RegistrationActivity_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(RegistrationActivity instance) {
    // No rollback: if the preferences provider throws, viewModelFactory is already set and
    // preferencesManager keeps its previous value.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(RegistrationActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferencesManager(RegistrationActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
