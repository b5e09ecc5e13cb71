/*
 * Fills the six injected fields of a ChatMainFragment: recording downloads, preferences,
 * diagnostics, connectivity, the socket adapter and navigation. Providers are stored once, through
 * the constructor or create(). Each injectMembers call pulls a value from every provider and
 * assigns it through a per-field static setter. The setters write the fragment's fields directly,
 * so those fields must be visible from this package, and each call overwrites any earlier value.
 */
package org.galsavik.meet.chat.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import org.galsavik.meet.analytics.utils.DiagnosticsUtility;
import org.galsavik.meet.chat.util.MeetingRecordingDownloadManager;
import org.galsavik.meet.conference.util.ConnectivityManager;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.socket.socket.SocketApiAdapter;

public final class ChatMainFragment_MembersInjector implements MembersInjector {
  private final Provider<MeetingRecordingDownloadManager> recordingDownloadManagerProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<DiagnosticsUtility> diagnosticsRepositoryProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<SocketApiAdapter> socketApiAdapterProvider;

  /**
   * ConferenceNavigator has no import because it lives in this package.
   * ConferenceNavigator_Factory builds it from preferences and an activity.
   */
  private final Provider<ConferenceNavigator> conferenceNavigatorProvider;

  public ChatMainFragment_MembersInjector(
      Provider<MeetingRecordingDownloadManager> recordingDownloadManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<SocketApiAdapter> socketApiAdapterProvider,
      Provider<ConferenceNavigator> conferenceNavigatorProvider) {
    this.recordingDownloadManagerProvider = recordingDownloadManagerProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.diagnosticsRepositoryProvider = diagnosticsRepositoryProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.socketApiAdapterProvider = socketApiAdapterProvider;
    this.conferenceNavigatorProvider = conferenceNavigatorProvider;
  }

  /**
   * Static alternative to the constructor that takes the providers in the same order. All six
   * provider types differ, so a misordered call fails to compile.
   */
  public static MembersInjector create(
      Provider<MeetingRecordingDownloadManager> recordingDownloadManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DiagnosticsUtility> diagnosticsRepositoryProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<SocketApiAdapter> socketApiAdapterProvider,
      Provider<ConferenceNavigator> conferenceNavigatorProvider) {
    return new ChatMainFragment_MembersInjector(recordingDownloadManagerProvider, sharedPreferencesManagerProvider, diagnosticsRepositoryProvider, connectivityManagerProvider, socketApiAdapterProvider, conferenceNavigatorProvider);
  }

  /**
   * Untyped entry point that casts and delegates, so a non-ChatMainFragment argument throws
   * ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((ChatMainFragment) instance);
  }

  /**
   * Sets the fields in a fixed order, recording manager first and navigator last. If one
   * provider's get() throws, the fields before it stay set and those after it keep their previous
   * values.
   */
  public void injectMembers(ChatMainFragment instance) {
    injectRecordingDownloadManager(instance, recordingDownloadManagerProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectDiagnosticsRepository(instance, diagnosticsRepositoryProvider.get());
    injectConnectivityManager(instance, connectivityManagerProvider.get());
    injectSocketApiAdapter(instance, socketApiAdapterProvider.get());
    injectConferenceNavigator(instance, conferenceNavigatorProvider.get());
  }

  /**
   * Each static setter writes one field with no check, so passing null simply clears that field.
   */
  public static void injectRecordingDownloadManager(ChatMainFragment instance,
      MeetingRecordingDownloadManager recordingDownloadManager) {
    instance.recordingDownloadManager = recordingDownloadManager;
  }

  public static void injectSharedPreferencesManager(ChatMainFragment instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectDiagnosticsRepository(ChatMainFragment instance,
      DiagnosticsUtility diagnosticsRepository) {
    instance.diagnosticsRepository = diagnosticsRepository;
  }

  public static void injectConnectivityManager(ChatMainFragment instance,
      ConnectivityManager connectivityManager) {
    instance.connectivityManager = connectivityManager;
  }

  public static void injectSocketApiAdapter(ChatMainFragment instance,
      SocketApiAdapter socketApiAdapter) {
    instance.socketApiAdapter = socketApiAdapter;
  }

  public static void injectConferenceNavigator(ChatMainFragment instance,
      ConferenceNavigator conferenceNavigator) {
    instance.conferenceNavigator = conferenceNavigator;
  }
}
