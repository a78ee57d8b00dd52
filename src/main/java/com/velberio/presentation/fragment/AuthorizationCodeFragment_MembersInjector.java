/*
 * Gives an AuthorizationCodeFragment its view-model factory: injectMembers reads the provider
 * stored at construction once per call and writes the result through the static setter.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthorizationCodeFragment_MembersInjector implements MembersInjector<AuthorizationCodeFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AuthorizationCodeFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AuthorizationCodeFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AuthorizationCodeFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AuthorizationCodeFragment instance) {
    // Each call goes back to the provider, so injecting twice may install a different factory,
    // depending on the provider.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(AuthorizationCodeFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
