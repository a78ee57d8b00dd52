/*
 * Supplies a RequestInterceptor for injection: get resolves a PreferencesManager. The static
 * helper hands it with the held NetworkModule to the module's provider method and throws a
 * NullPointerException on a null result.
 */
package com.velberio.di.module;

import com.velberio.common.PreferencesManager;
import com.velberio.data.api.interceptor.RequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideInterceptorFactory implements Factory<RequestInterceptor> {
  private final NetworkModule module;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public NetworkModule_ProvideInterceptorFactory(
      NetworkModule module, Provider<PreferencesManager> preferencesManagerProvider) {
    this.module = module;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public RequestInterceptor get() {
    return provideInterceptor(module, preferencesManagerProvider.get());
  }

  public static NetworkModule_ProvideInterceptorFactory create(
      NetworkModule module, Provider<PreferencesManager> preferencesManagerProvider) {
    return new NetworkModule_ProvideInterceptorFactory(module, preferencesManagerProvider);
  }

  /**
   * The PreferencesManager is passed through exactly as its provider built it; this helper neither
   * inspects nor stores it, and only checks the module's return value for null.
   */
  public static RequestInterceptor provideInterceptor(
      NetworkModule module, PreferencesManager preferencesManager) {
    return Preconditions.checkNotNull(module.provideInterceptor(preferencesManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
