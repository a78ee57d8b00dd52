/*
 * Gives an AddEditCardFragment its view-model factory and preferences manager. The constructor
 * only stores the two providers; injectMembers reads each once per call and writes the values
 * through the static setters, factory first. Either setter can also be used alone.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddEditCardFragment_MembersInjector implements MembersInjector<AddEditCardFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AddEditCardFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<AddEditCardFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AddEditCardFragment_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(AddEditCardFragment instance) {
    // The values come from get() on every call, so reinjection may install different objects if
    // the providers return new ones.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(AddEditCardFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * A null manager is stored as is; only a null instance throws, with a NullPointerException.
   */
  public static void injectPreferencesManager(AddEditCardFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
