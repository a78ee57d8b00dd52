/*
 * Builds a PreferencesManager for injection from SharedPreferences and Gson. get resolves
 * SharedPreferences first and Gson second. The static helper then passes both with the held
 * AppModule to the module's provider method and throws a NullPointerException if it returns null.
 */
package com.velberio.di.module;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velberio.common.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory implements Factory<PreferencesManager> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Neither provider is called here, so a failure to build SharedPreferences or Gson surfaces only
   * on the first get.
   */
  public AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PreferencesManager get() {
    // Argument order matters: the module method takes SharedPreferences before Gson, matching the
    // order in which the providers are resolved.
    return provideSharedPreferencesHelper$app_flavorRelease(module, sharedPreferencesProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory create(
      AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Gson> gsonProvider) {
    return new AppModule_ProvideSharedPreferencesHelper$app_flavorReleaseFactory(module, sharedPreferencesProvider, gsonProvider);
  }

  public static PreferencesManager provideSharedPreferencesHelper$app_flavorRelease(
      AppModule module, SharedPreferences sharedPreferences, Gson gson) {
    return Preconditions.checkNotNull(module.provideSharedPreferencesHelper$app_flavorRelease(sharedPreferences, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
