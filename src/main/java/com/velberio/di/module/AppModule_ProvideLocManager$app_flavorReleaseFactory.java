/*
 * Supplies a LocationManager for injection: get resolves a Context from its provider, then the
 * static helper passes it to the held AppModule and rejects a null result.
 */
package com.velberio.di.module;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideLocManager$app_flavorReleaseFactory implements Factory<LocationManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideLocManager$app_flavorReleaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    // The Context is fetched on every call rather than at construction, so the factory can be
    // built before its Context provider is usable.
    return provideLocManager$app_flavorRelease(module, contextProvider.get());
  }

  public static AppModule_ProvideLocManager$app_flavorReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideLocManager$app_flavorReleaseFactory(module, contextProvider);
  }

  /**
   * A null LocationManager from the module raises a NullPointerException here instead of reaching
   * the caller.
   */
  public static LocationManager provideLocManager$app_flavorRelease(
      AppModule module, Context context) {
    return Preconditions.checkNotNull(module.provideLocManager$app_flavorRelease(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
