/*
 * Gives an AuthorizationFragment its view-model factory and preferences manager. Both providers
 * are stored by the constructor, and injectMembers reads each once per call, factory first,
 * passing the values to the two static setters. A caller may use either setter alone.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationFragment_MembersInjector implements MembersInjector<AuthorizationFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AuthorizationFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    // Nothing is read or checked here; a null provider fails only when injectMembers calls get()
    // on it.
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<AuthorizationFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AuthorizationFragment_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(AuthorizationFragment instance) {
    // Fields are set in sequence with no rollback, so a throwing preferences provider leaves
    // viewModelFactory set and preferencesManager unchanged.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(AuthorizationFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferencesManager(AuthorizationFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
