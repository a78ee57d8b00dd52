/*
 * Supplies a Context for injection: get delegates to the static helper, which calls the held
 * AppModule once per call and turns a null result into a NullPointerException.
 */
package com.velberio.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContext$app_flavorReleaseFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$app_flavorReleaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$app_flavorRelease(module);
  }

  /**
   * Builds a factory exactly as the constructor does, holding the given module.
   */
  public static AppModule_ProvideContext$app_flavorReleaseFactory create(AppModule module) {
    return new AppModule_ProvideContext$app_flavorReleaseFactory(module);
  }

  public static Context provideContext$app_flavorRelease(AppModule module) {
    return Preconditions.checkNotNull(module.provideContext$app_flavorRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
