/*
 * Sets a MapHelper's context and CompositeDisposable. The constructor and create only store the
 * two providers. Each injectMembers call pulls a value from each provider and writes it into the
 * instance. Whether that value is new or shared depends on the provider. The static inject methods
 * can also set either field on its own.
 */
package com.velberio.common;

import android.content.Context;

import dagger.MembersInjector;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

/**
 * Fills the context and disposable fields of a MapHelper. The fields are assigned directly.
 */
public final class MapHelper_MembersInjector implements MembersInjector<MapHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<CompositeDisposable> disposableProvider;

  public MapHelper_MembersInjector(Provider<Context> contextProvider,
      Provider<CompositeDisposable> disposableProvider) {
    this.contextProvider = contextProvider;
    this.disposableProvider = disposableProvider;
  }

  /**
   * Returns a new injector on each call, so the same providers may back several injectors.
   */
  public static MembersInjector<MapHelper> create(Provider<Context> contextProvider,
      Provider<CompositeDisposable> disposableProvider) {
    return new MapHelper_MembersInjector(contextProvider, disposableProvider);
  }

  @Override
  public void injectMembers(MapHelper instance) {
    // The context is written before the disposable, and each get runs at this moment rather than
    // when the injector was built.
    injectContext(instance, contextProvider.get());
    injectDisposable(instance, disposableProvider.get());
  }

  public static void injectContext(MapHelper instance, Context context) {
    // Writes the field directly. The field must therefore be visible from this package.
    instance.context = context;
  }

  public static void injectDisposable(MapHelper instance, CompositeDisposable disposable) {
    instance.disposable = disposable;
  }
}
