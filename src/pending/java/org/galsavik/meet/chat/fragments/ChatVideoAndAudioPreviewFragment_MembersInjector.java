/*
 * Fills the two injected fields of a ChatVideoAndAudioPreviewFragment. Providers for diagnostics
 * and preferences are kept from construction. injectMembers pulls a value from each and assigns it
 * through a static setter, diagnostics first. The static setters can also be used alone to set one
 * field.
 */
package org.galsavik.meet.chat.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import org.galsavik.meet.analytics.utils.DiagnosticsUtility;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;

public final class ChatVideoAndAudioPreviewFragment_MembersInjector implements MembersInjector {
  private final Provider<DiagnosticsUtility> diagnosticsRepositoryProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  /**
   * Parameter order is diagnostics then preferences, the reverse of the image preview injector.
   * The two provider types differ, so swapping them fails to compile.
   */
  public ChatVideoAndAudioPreviewFragment_MembersInjector(
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.diagnosticsRepositoryProvider = diagnosticsRepositoryProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector create(
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new ChatVideoAndAudioPreviewFragment_MembersInjector(diagnosticsRepositoryProvider, sharedPreferencesManagerProvider);
  }

  /**
   * Casts the untyped instance and delegates. Any other type throws ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((ChatVideoAndAudioPreviewFragment) instance);
  }

  public void injectMembers(ChatVideoAndAudioPreviewFragment instance) {
    injectDiagnosticsRepository(instance, diagnosticsRepositoryProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  public static void injectDiagnosticsRepository(ChatVideoAndAudioPreviewFragment instance,
      DiagnosticsUtility diagnosticsRepository) {
    instance.diagnosticsRepository = diagnosticsRepository;
  }

  public static void injectSharedPreferencesManager(ChatVideoAndAudioPreviewFragment instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
