/*
 * Fills three fields of a FiltersFragment, a view-model factory, a PreferencesManager and a
 * Picasso, from Providers held since construction. create and the constructor only store the
 * providers, and nothing is resolved until injectMembers calls get on each and passes the results
 * to the matching static setter.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.velberio.common.PreferencesManager;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into FiltersFragment.
 */
public final class FiltersFragment_MembersInjector implements MembersInjector<FiltersFragment> {
  /**
   * The constructor parameters and these fields share one order: factory, then preferences, then
   * Picasso. The three Provider types all differ, so swapped arguments fail to compile.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Picasso> picassoProvider;

  public FiltersFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Picasso> picassoProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<FiltersFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<Picasso> picassoProvider) {
    return new FiltersFragment_MembersInjector(viewModelFactoryProvider, preferencesManagerProvider, picassoProvider);
  }

  @Override
  public void injectMembers(FiltersFragment instance) {
    // Providers are resolved in this order. If one throws, fields set before it keep their new
    // values and later ones stay unset.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectPicasso(instance, picassoProvider.get());
  }

  /**
   * Injects ViewModelFactory.
   */
  public static void injectViewModelFactory(FiltersFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Injects PreferencesManager.
   */
  public static void injectPreferencesManager(FiltersFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  /**
   * Injects Picasso.
   */
  public static void injectPicasso(FiltersFragment instance, Picasso picasso) {
    // Values are stored without checks, so a null returned by the provider ends up in the field as
    // is.
    instance.picasso = picasso;
  }
}
