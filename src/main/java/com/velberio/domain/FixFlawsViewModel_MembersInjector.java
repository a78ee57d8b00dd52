/*
 * Injects apiService into an already constructed FixFlawsViewModel, taking it either from the
 * stored provider or from a value passed to the static setter.
 */
package com.velberio.domain;

import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FixFlawsViewModel_MembersInjector implements MembersInjector<FixFlawsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public FixFlawsViewModel_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<FixFlawsViewModel> create(Provider<ApiService> apiServiceProvider) {
    return new FixFlawsViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * Each call pulls a new value from apiServiceProvider and replaces the field.
   */
  @Override
  public void injectMembers(FixFlawsViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * A plain field write with no null check, which relies on the field being visible within the
   * package.
   */
  public static void injectApiService(FixFlawsViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
