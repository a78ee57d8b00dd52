/*
 * Fills an ApartmentFragment's view-model factory, Picasso and preferences manager from providers
 * stored at construction. Each injectMembers call reads every provider once and hands the values
 * to the static setters in field order. The setters can also be used one by one to set or replace
 * a single field.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApartmentFragment_MembersInjector implements MembersInjector<ApartmentFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ApartmentFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    // The providers are only kept here; a null one shows up later, as a NullPointerException from
    // get() in injectMembers.
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.picassoProvider = picassoProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<ApartmentFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new ApartmentFragment_MembersInjector(viewModelFactoryProvider, picassoProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(ApartmentFragment instance) {
    // If the preferences provider throws, the first two fields are already written and
    // preferencesManager is left as it was.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(ApartmentFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPicasso(ApartmentFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectPreferencesManager(ApartmentFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
