/*
 * Supplies a Retrofit instance for injection: get resolves an OkHttpClient from its provider. The
 * static helper passes it with the held NetworkModule to the module's provider method and rejects
 * a null result with a NullPointerException.
 */
package com.velberio.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRestAdapterFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRestAdapter(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRestAdapterFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRestAdapterFactory(module, okHttpClientProvider);
  }

  /**
   * No base URL or converter is set here; everything about the Retrofit instance except the null
   * check comes from the module method.
   */
  public static Retrofit provideRestAdapter(NetworkModule module, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(module.provideRestAdapter(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
