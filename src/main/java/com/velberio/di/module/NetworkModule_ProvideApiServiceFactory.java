/*
 * Supplies an ApiService for injection by resolving a Retrofit instance and passing it, with the
 * held NetworkModule, to the static helper, which throws a NullPointerException if the module
 * returns null.
 */
package com.velberio.di.module;

import com.velberio.data.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final NetworkModule module;

  private final Provider<Retrofit> restAdapterProvider;

  public NetworkModule_ProvideApiServiceFactory(
      NetworkModule module, Provider<Retrofit> restAdapterProvider) {
    this.module = module;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public ApiService get() {
    // Every call pulls a Retrofit from its provider, so the ApiService is built against whatever
    // Retrofit that provider yields at the time.
    return provideApiService(module, restAdapterProvider.get());
  }

  public static NetworkModule_ProvideApiServiceFactory create(
      NetworkModule module, Provider<Retrofit> restAdapterProvider) {
    return new NetworkModule_ProvideApiServiceFactory(module, restAdapterProvider);
  }

  public static ApiService provideApiService(NetworkModule module, Retrofit restAdapter) {
    return Preconditions.checkNotNull(module.provideApiService(restAdapter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
