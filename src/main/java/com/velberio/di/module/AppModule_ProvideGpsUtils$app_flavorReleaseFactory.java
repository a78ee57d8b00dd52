/*
 * Builds a GpsHelper for injection from four dependencies. get first pulls a Context, Resources,
 * SettingsClient and LocationManager from their providers, in that order. It then hands them with
 * the held AppModule to the static helper, which calls the module's provider method and throws a
 * NullPointerException if it returns null. The providers are stored unresolved, so each get call
 * resolves all four again.
 */
package com.velberio.di.module;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;

import com.google.android.gms.location.SettingsClient;
import com.velberio.common.GpsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideGpsUtils$app_flavorReleaseFactory implements Factory<GpsHelper> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Resources> resourcesProvider;

  private final Provider<SettingsClient> settingsClientProvider;

  private final Provider<LocationManager> locationManagerProvider;

  /**
   * Only stores references, and no provider is queried until get, so building the factory cannot
   * fail on a dependency that cannot yet be produced.
   */
  public AppModule_ProvideGpsUtils$app_flavorReleaseFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<Resources> resourcesProvider,
      Provider<SettingsClient> settingsClientProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.resourcesProvider = resourcesProvider;
    this.settingsClientProvider = settingsClientProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public GpsHelper get() {
    return provideGpsUtils$app_flavorRelease(module, contextProvider.get(), resourcesProvider.get(), settingsClientProvider.get(), locationManagerProvider.get());
  }

  public static AppModule_ProvideGpsUtils$app_flavorReleaseFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<Resources> resourcesProvider,
      Provider<SettingsClient> settingsClientProvider,
      Provider<LocationManager> locationManagerProvider) {
    return new AppModule_ProvideGpsUtils$app_flavorReleaseFactory(module, contextProvider, resourcesProvider, settingsClientProvider, locationManagerProvider);
  }

  /**
   * Usable without a factory instance when the four arguments are already at hand; the same null
   * check applies.
   */
  public static GpsHelper provideGpsUtils$app_flavorRelease(
      AppModule module, Context context, Resources resources, SettingsClient settingsClient, LocationManager locationManager) {
    return Preconditions.checkNotNull(module.provideGpsUtils$app_flavorRelease(context, resources, settingsClient, locationManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
