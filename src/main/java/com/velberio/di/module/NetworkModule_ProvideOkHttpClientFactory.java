/*
 * Supplies an OkHttpClient for injection from a Context and a RequestInterceptor. get resolves the
 * Context first and the interceptor second. The static helper then passes both with the held
 * NetworkModule to the module's provider method and throws a NullPointerException if it returns
 * null.
 */
package com.velberio.di.module;

import android.content.Context;

import com.velberio.data.api.interceptor.RequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<RequestInterceptor> requestInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      NetworkModule module, 
      Provider<Context> contextProvider, 
      Provider<RequestInterceptor> requestInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are called and the module method runs on every get; nothing here caches the
    // resulting client.
    return provideOkHttpClient(module, contextProvider.get(), requestInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      NetworkModule module, 
      Provider<Context> contextProvider, 
      Provider<RequestInterceptor> requestInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, contextProvider, requestInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(
      NetworkModule module, Context context, RequestInterceptor requestInterceptor) {
    return Preconditions.checkNotNull(module.provideOkHttpClient(context, requestInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
