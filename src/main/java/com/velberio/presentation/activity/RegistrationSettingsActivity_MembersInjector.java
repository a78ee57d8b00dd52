/*
 * Fills a RegistrationSettingsActivity's view-model factory and preferences manager from two
 * providers kept since construction. Each injectMembers call reads both providers once, factory
 * first, and writes the results through the static setters, which a caller may also use one at a
 * time.
 */
package com.velberio.presentation.activity;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationSettingsActivity_MembersInjector implements MembersInjector<RegistrationSettingsActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public RegistrationSettingsActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<RegistrationSettingsActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new RegistrationSettingsActivity_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(RegistrationSettingsActivity instance) {
    // A second call replaces both fields with fresh values from the providers; a null instance
    // fails on the first setter before any field is written.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(RegistrationSettingsActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Writes the field directly, so in the activity it must be visible within this package.
   */
  public static void injectPreferencesManager(RegistrationSettingsActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
