/*
 * Supplies SharedPreferences for injection. Each get resolves a Context from its provider and
 * passes it, with the held AppModule, to the static helper, which throws a NullPointerException if
 * the module returns null.
 */
package com.velberio.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPreferences$app_flavorReleaseFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSharedPreferences$app_flavorReleaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences$app_flavorRelease(module, contextProvider.get());
  }

  public static AppModule_ProvideSharedPreferences$app_flavorReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideSharedPreferences$app_flavorReleaseFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences$app_flavorRelease(
      AppModule module, Context context) {
    // Which preferences file is opened, and in what mode, is decided by the module method; this
    // helper adds only the null check.
    return Preconditions.checkNotNull(module.provideSharedPreferences$app_flavorRelease(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
