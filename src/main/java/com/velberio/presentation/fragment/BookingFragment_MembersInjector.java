/*
 * Fills three fields of a BookingFragment from providers held since construction: view-model
 * factory, preferences manager and Picasso. Each injectMembers call reads every provider once and
 * passes the values to the matching static setters. The setters write only their own field, so a
 * caller can also set one field without the others.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills three fields of a BookingFragment. Unlike the apartment fragments, preferences is set
 * before Picasso, matching the constructor's parameter order.
 */
public final class BookingFragment_MembersInjector implements MembersInjector<BookingFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Picasso> picassoProvider;

  /**
   * create passes its providers here in the same order, and they are only stored, not read or
   * checked.
   */
  public BookingFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Picasso> picassoProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<BookingFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Picasso> picassoProvider) {
    return new BookingFragment_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider, picassoProvider);
  }

  @Override
  public void injectMembers(BookingFragment instance) {
    // If the Picasso provider throws, the factory and preferences fields are already assigned
    // while picasso keeps its previous value.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectPicasso(instance, picassoProvider.get());
  }

  public static void injectViewModelFactory(BookingFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectPreferencesManager(BookingFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  /**
   * A null picasso is stored as is; only a null instance throws NullPointerException.
   */
  public static void injectPicasso(BookingFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }
}
