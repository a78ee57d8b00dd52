/*
 * Fills the preferencesManager field of an OnboardingActivity: injectMembers takes one value from
 * the provider stored at construction and writes it through the static setter.
 */
package com.velberio.presentation.activity;

import com.velberio.common.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public OnboardingActivity_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<OnboardingActivity> create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new OnboardingActivity_MembersInjector(preferencesManagerProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    // Called again on the same activity, this overwrites the field with whatever the provider
    // returns then.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectPreferencesManager(OnboardingActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
