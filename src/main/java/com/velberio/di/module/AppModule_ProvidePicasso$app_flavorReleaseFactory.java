/*
 * Supplies a Picasso instance for injection. Each get resolves a Context and passes it with the
 * held AppModule to the static helper, which throws a NullPointerException if the module returns
 * null.
 */
package com.velberio.di.module;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePicasso$app_flavorReleaseFactory implements Factory<Picasso> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePicasso$app_flavorReleaseFactory(
      AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Picasso get() {
    return providePicasso$app_flavorRelease(module, contextProvider.get());
  }

  public static AppModule_ProvidePicasso$app_flavorReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidePicasso$app_flavorReleaseFactory(module, contextProvider);
  }

  /**
   * Static, so the same module call and null check can run without a factory when a Context is
   * already at hand.
   */
  public static Picasso providePicasso$app_flavorRelease(AppModule module, Context context) {
    return Preconditions.checkNotNull(module.providePicasso$app_flavorRelease(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
