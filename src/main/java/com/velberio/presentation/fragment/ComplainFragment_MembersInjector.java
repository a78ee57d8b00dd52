/*
 * Sets the viewModelFactory field of a ComplainFragment: injectMembers takes one factory from the
 * provider stored at construction and writes it through the static setter.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComplainFragment_MembersInjector implements MembersInjector<ComplainFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ComplainFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ComplainFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ComplainFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ComplainFragment instance) {
    // The provider is not checked when stored, so a null provider fails here as a
    // NullPointerException from get().
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ComplainFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
