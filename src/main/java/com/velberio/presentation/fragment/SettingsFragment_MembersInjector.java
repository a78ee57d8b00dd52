/*
 * Sets a SettingsFragment's PreferencesManager and view-model factory fields from two Providers
 * kept since construction. create and the constructor only store the providers, and injectMembers
 * resolves both on every call and passes each result to its static setter.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into SettingsFragment.
 */
public final class SettingsFragment_MembersInjector implements
    MembersInjector<SettingsFragment> {

  /**
   * Preferences come first here, matching both the constructor's parameter order and the injection
   * order below.
   */
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SettingsFragment_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SettingsFragment_MembersInjector(preferencesManagerProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // If the preferences provider throws, the factory is never resolved and its field keeps its
    // previous value.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Injects PreferencesManager.
   */
  public static void injectPreferencesManager(SettingsFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  /**
   * Injects ViewModelFactory.
   */
  public static void injectViewModelFactory(SettingsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // This writes directly to the fragment's field, so that field must be reachable from this
    // package; null values are stored unchecked.
    instance.viewModelFactory = viewModelFactory;
  }
}
