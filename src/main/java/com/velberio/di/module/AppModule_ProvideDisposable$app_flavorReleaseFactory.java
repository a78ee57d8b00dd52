/*
 * Supplies a CompositeDisposable for injection by delegating each get to the held AppModule
 * through a static helper that rejects a null result.
 */
package com.velberio.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

public final class AppModule_ProvideDisposable$app_flavorReleaseFactory implements Factory<CompositeDisposable> {
  private final AppModule module;

  public AppModule_ProvideDisposable$app_flavorReleaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CompositeDisposable get() {
    // Nothing is cached here, so whether callers share one CompositeDisposable or get a fresh one
    // per call depends entirely on what the module method returns.
    return provideDisposable$app_flavorRelease(module);
  }

  public static AppModule_ProvideDisposable$app_flavorReleaseFactory create(AppModule module) {
    return new AppModule_ProvideDisposable$app_flavorReleaseFactory(module);
  }

  public static CompositeDisposable provideDisposable$app_flavorRelease(AppModule module) {
    return Preconditions.checkNotNull(module.provideDisposable$app_flavorRelease(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
