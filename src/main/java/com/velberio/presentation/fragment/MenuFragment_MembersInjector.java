/*
 * Sets the PreferencesManager field of a MenuFragment from a Provider captured at construction.
 * Unlike the other injectors in this package, it supplies no view-model factory, and injectMembers
 * resolves the provider once per call and stores the result.
 */
package com.velberio.presentation.fragment;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into MenuFragment.
 */
public final class MenuFragment_MembersInjector implements
    MembersInjector<MenuFragment> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public MenuFragment_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<MenuFragment> create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new MenuFragment_MembersInjector(preferencesManagerProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    // The provider is resolved on each call, so repeated injection overwrites the field with
    // whatever get returns at that moment.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Injects PreferencesManager.
   */
  public static void injectPreferencesManager(MenuFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
