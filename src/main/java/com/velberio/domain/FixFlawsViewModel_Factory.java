/*
 * Creates FixFlawsViewModel instances. get() builds one from a Context and then injects apiService
 * through FixFlawsViewModel_MembersInjector. The providers are resolved only inside get(), once
 * per call, and no instance is reused between calls.
 */
package com.velberio.domain;

import android.content.Context;

import com.velberio.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FixFlawsViewModel_Factory implements Factory<FixFlawsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  public FixFlawsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * The constructor runs first and apiService is set only afterwards, so the constructor cannot
   * use it.
   */
  @Override
  public FixFlawsViewModel get() {
    FixFlawsViewModel instance = newInstance(contextProvider.get());
    FixFlawsViewModel_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    return instance;
  }

  public static FixFlawsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider) {
    return new FixFlawsViewModel_Factory(contextProvider, apiServiceProvider);
  }

  public static FixFlawsViewModel newInstance(Context context) {
    return new FixFlawsViewModel(context);
  }
}
