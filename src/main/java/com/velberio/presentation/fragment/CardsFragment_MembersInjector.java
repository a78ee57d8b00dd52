/*
 * Gives a CardsFragment its view-model factory and preferences manager. The constructor or create
 * stores both providers, and each injectMembers call reads them once, factory first, writing the
 * values through the static setters, which can also be used alone.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CardsFragment_MembersInjector implements MembersInjector<CardsFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public CardsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<CardsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new CardsFragment_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(CardsFragment instance) {
    // Reinjection replaces both fields with whatever the providers return then; if the second
    // get() throws, only viewModelFactory has been updated.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(CardsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Writes the field directly, so in the fragment it must be reachable from this package.
   */
  public static void injectPreferencesManager(CardsFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
