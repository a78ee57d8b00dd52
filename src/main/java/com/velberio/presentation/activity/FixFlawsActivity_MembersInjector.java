/*
 * Gives a FixFlawsActivity its view-model factory: the stored provider is read once per
 * injectMembers call, and the result is written to the activity's field by the static setter.
 */
package com.velberio.presentation.activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FixFlawsActivity_MembersInjector implements MembersInjector<FixFlawsActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public FixFlawsActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<FixFlawsActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new FixFlawsActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(FixFlawsActivity instance) {
    // The constructor does not check the provider, so a null provider surfaces only here, as a
    // NullPointerException from get().
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(FixFlawsActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
