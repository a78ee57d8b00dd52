/*
 * Supplies Resources for injection: get pulls a Context from its provider. The static helper then
 * asks the held AppModule for Resources from that Context and throws a NullPointerException on a
 * null result.
 */
package com.velberio.di.module;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideResources$app_flavorReleaseFactory implements Factory<Resources> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  /**
   * Both references are kept as given; the Context provider is not called until get runs, and is
   * called once per get.
   */
  public AppModule_ProvideResources$app_flavorReleaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return provideResources$app_flavorRelease(module, contextProvider.get());
  }

  public static AppModule_ProvideResources$app_flavorReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideResources$app_flavorReleaseFactory(module, contextProvider);
  }

  public static Resources provideResources$app_flavorRelease(AppModule module, Context context) {
    return Preconditions.checkNotNull(module.provideResources$app_flavorRelease(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
