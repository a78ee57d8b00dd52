/*
 * Sets the single injectable field, apiService, on an existing FilterViewModel. The field comes
 * from the stored provider, or it is passed directly through the static setter that
 * FilterViewModel_Factory uses.
 */
package com.velberio.domain;

import com.velberio.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterViewModel_MembersInjector implements MembersInjector<FilterViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public FilterViewModel_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<FilterViewModel> create(Provider<ApiService> apiServiceProvider) {
    return new FilterViewModel_MembersInjector(apiServiceProvider);
  }

  /**
   * Resolves the provider again on each call and overwrites apiService.
   */
  @Override
  public void injectMembers(FilterViewModel instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(FilterViewModel instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
