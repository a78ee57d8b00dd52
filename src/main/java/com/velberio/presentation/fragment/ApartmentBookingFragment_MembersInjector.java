/*
 * Fills three fields of an ApartmentBookingFragment: view-model factory, Picasso and preferences
 * manager. injectMembers reads each stored provider once, in field order, and passes each value to
 * its static setter. Nothing is read from the providers before that call, and a setter can be
 * called alone to set one field.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApartmentBookingFragment_MembersInjector implements MembersInjector<ApartmentBookingFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ApartmentBookingFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.picassoProvider = picassoProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<ApartmentBookingFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    // Argument order matches the constructor and the field order: factory, Picasso, preferences.
    return new ApartmentBookingFragment_MembersInjector(viewModelFactoryProvider, picassoProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(ApartmentBookingFragment instance) {
    // No rollback on failure: if picassoProvider.get() throws, viewModelFactory stays set while
    // picasso and preferencesManager keep their old values.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectViewModelFactory(ApartmentBookingFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Writes only the picasso field and reads nothing else, so it also works on a fragment whose
   * other fields are unset.
   */
  public static void injectPicasso(ApartmentBookingFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectPreferencesManager(ApartmentBookingFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
