/*
 * Sets the view-model factory field of a FaqMenuFragment from a Provider supplied at construction.
 * Callers get the injector through create, then call injectMembers for each fragment, and the
 * provider is queried only inside that call.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into FaqMenuFragment.
 */
public final class FaqMenuFragment_MembersInjector implements MembersInjector<FaqMenuFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public FaqMenuFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<FaqMenuFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new FaqMenuFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(FaqMenuFragment instance) {
    // Each call asks the provider again, so injecting the same fragment twice overwrites the field
    // with the newer result.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Injects ViewModelFactory.
   */
  public static void injectViewModelFactory(FaqMenuFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
