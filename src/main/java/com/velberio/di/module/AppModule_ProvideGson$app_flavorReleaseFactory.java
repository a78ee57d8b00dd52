/*
 * Supplies a Gson instance for injection by calling the held AppModule on each get and throwing a
 * NullPointerException with a fixed message if the module returns null.
 */
package com.velberio.di.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideGson$app_flavorReleaseFactory implements Factory<Gson> {
  private final AppModule module;

  public AppModule_ProvideGson$app_flavorReleaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson$app_flavorRelease(module);
  }

  public static AppModule_ProvideGson$app_flavorReleaseFactory create(AppModule module) {
    return new AppModule_ProvideGson$app_flavorReleaseFactory(module);
  }

  /**
   * Takes no dependencies, so the result depends only on the module's own method.
   */
  public static Gson provideGson$app_flavorRelease(AppModule module) {
    return Preconditions.checkNotNull(module.provideGson$app_flavorRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
