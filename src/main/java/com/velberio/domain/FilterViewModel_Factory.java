/*
 * Builds FilterViewModel objects. get() constructs one from a Context and then sets only its
 * apiService field. Both providers are resolved anew on every call, so each call returns its own
 * instance.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterViewModel_Factory implements Factory<FilterViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  public FilterViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * Injection happens after construction, so this factory has not yet set apiService while the
   * FilterViewModel constructor runs.
   */
  @Override
  public FilterViewModel get() {
    FilterViewModel instance = newInstance(contextProvider.get());
    FilterViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static FilterViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    return new FilterViewModel_Factory(contextProvider, apiServiceProvider);
  }

  public static FilterViewModel newInstance(Context context) {
    return new FilterViewModel(context);
  }
}
