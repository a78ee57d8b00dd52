/*
 * Sets the view-model factory field of a MenuApartmentFragment from a Provider captured at
 * construction. The provider is not touched until injectMembers, which resolves it once per call
 * and writes the result through the static setter.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into MenuApartmentFragment.
 */
public final class MenuApartmentFragment_MembersInjector implements
    MembersInjector<MenuApartmentFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MenuApartmentFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MenuApartmentFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MenuApartmentFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MenuApartmentFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Injects ViewModelFactory.
   */
  public static void injectViewModelFactory(MenuApartmentFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // There are no null checks here: a null fragment throws NullPointerException, while a null
    // factory is simply stored.
    instance.viewModelFactory = viewModelFactory;
  }
}
