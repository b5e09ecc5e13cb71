/*
 * Fills the two injected fields of a ChatImagePreviewFragment from providers. The constructor or
 * create() stores one provider per field. injectMembers then asks each provider for a value and
 * writes it through a static setter that assigns the field directly. The static setters can also
 * be called alone to set a single field.
 */
package org.galsavik.meet.chat.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import org.galsavik.meet.analytics.utils.DiagnosticsUtility;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;

public final class ChatImagePreviewFragment_MembersInjector implements MembersInjector {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<DiagnosticsUtility> diagnosticsRepositoryProvider;

  public ChatImagePreviewFragment_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.diagnosticsRepositoryProvider = diagnosticsRepositoryProvider;
  }

  public static MembersInjector create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider) {
    return new ChatImagePreviewFragment_MembersInjector(sharedPreferencesManagerProvider, diagnosticsRepositoryProvider);
  }

  /**
   * Untyped MembersInjector entry point. Passing anything other than a ChatImagePreviewFragment
   * throws ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((ChatImagePreviewFragment) instance);
  }

  /**
   * Calls get() on each provider on every call, so whether fragments share an instance depends on
   * how each provider is scoped.
   */
  public void injectMembers(ChatImagePreviewFragment instance) {
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectDiagnosticsRepository(instance, diagnosticsRepositoryProvider.get());
  }

  public static void injectSharedPreferencesManager(ChatImagePreviewFragment instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectDiagnosticsRepository(ChatImagePreviewFragment instance,
      DiagnosticsUtility diagnosticsRepository) {
    instance.diagnosticsRepository = diagnosticsRepository;
  }
}
