/*
 * Sets the viewModelFactory field of an ApartmentContractActivity under Dagger's MembersInjector
 * contract. create or the constructor stores one provider, and each injectMembers call pulls a
 * factory from it and hands it to the static setter, which callers may also use on their own.
 */
package com.velberio.presentation.activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApartmentContractActivity_MembersInjector implements MembersInjector<ApartmentContractActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ApartmentContractActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ApartmentContractActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ApartmentContractActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ApartmentContractActivity instance) {
    // The provider is asked again on every call, so injecting the same activity twice may assign a
    // different factory object, depending on what the provider returns.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ApartmentContractActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
