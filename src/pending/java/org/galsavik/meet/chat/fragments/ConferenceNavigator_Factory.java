/*
 * Builds ConferenceNavigator instances from a preferences provider and an activity provider. get()
 * draws one value from each provider and passes both to newInstance, which calls the constructor,
 * so every get() call yields a new navigator.
 */
package org.galsavik.meet.chat.fragments;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Provider;

import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;

public final class ConferenceNavigator_Factory implements Provider {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<FragmentActivity> activityProvider;

  public ConferenceNavigator_Factory(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<FragmentActivity> activityProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.activityProvider = activityProvider;
  }

  @Override
  public ConferenceNavigator get() {
    return newInstance(sharedPreferencesManagerProvider.get(), activityProvider.get());
  }

  public static ConferenceNavigator_Factory create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<FragmentActivity> activityProvider) {
    return new ConferenceNavigator_Factory(sharedPreferencesManagerProvider, activityProvider);
  }

  /**
   * Direct construction path for callers that already hold both values. The argument order matches
   * the navigator's constructor.
   */
  public static ConferenceNavigator newInstance(
      SharedPreferencesManager sharedPreferencesManager, FragmentActivity activity) {
    return new ConferenceNavigator(sharedPreferencesManager, activity);
  }
}
