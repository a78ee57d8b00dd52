/*
 * Supplies a location SettingsClient for injection. get resolves a Context, then the static helper
 * calls the held AppModule with it and rejects a null result with a NullPointerException and a
 * fixed message.
 */
package com.velberio.di.module;

import android.content.Context;

import com.google.android.gms.location.SettingsClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSettingClient$app_flavorReleaseFactory implements Factory<SettingsClient> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSettingClient$app_flavorReleaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsClient get() {
    // Each call resolves the Context again and calls the module again; any reuse of one
    // SettingsClient must come from scoping outside this class or from the module itself.
    return provideSettingClient$app_flavorRelease(module, contextProvider.get());
  }

  public static AppModule_ProvideSettingClient$app_flavorReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideSettingClient$app_flavorReleaseFactory(module, contextProvider);
  }

  public static SettingsClient provideSettingClient$app_flavorRelease(
      AppModule module, Context context) {
    return Preconditions.checkNotNull(module.provideSettingClient$app_flavorRelease(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
