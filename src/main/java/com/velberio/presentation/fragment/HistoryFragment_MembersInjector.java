/*
 * Fills a HistoryFragment's Picasso and view-model factory fields from two Providers kept since
 * construction. injectMembers calls get on each provider on every invocation and forwards the
 * results to the static setters, which can also be called directly with values in hand.
 */
package com.velberio.presentation.fragment;

import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects members into HistoryFragment.
 */
public final class HistoryFragment_MembersInjector implements
    MembersInjector<HistoryFragment> {

  private final Provider<Picasso> picassoProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public HistoryFragment_MembersInjector(Provider<Picasso> picassoProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.picassoProvider = picassoProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HistoryFragment> create(
      Provider<Picasso> picassoProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new HistoryFragment_MembersInjector(picassoProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HistoryFragment instance) {
    // Picasso is set first, so a failure in the factory provider leaves the Picasso field already
    // assigned.
    injectPicasso(instance, picassoProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Injects Picasso.
   */
  public static void injectPicasso(HistoryFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  /**
   * Injects ViewModelFactory.
   */
  public static void injectViewModelFactory(HistoryFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // This is a plain assignment without checks: a null factory is stored as given, and a second
    // injection replaces the earlier value.
    instance.viewModelFactory = viewModelFactory;
  }
}
