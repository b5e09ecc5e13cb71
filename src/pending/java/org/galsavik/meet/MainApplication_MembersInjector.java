/*
 * Assigns eight dependencies to a MainApplication instance. The constructor, or the equivalent
 * create factory, stores one Provider per dependency. injectMembers then calls get on each
 * provider in a fixed order and passes each result to a static setter that writes the matching
 * field directly. Because the setters assign fields, those fields must be visible from this
 * package. Every injectMembers call asks each provider again, so whether the same objects are
 * reused depends on the providers themselves.
 */
package org.galsavik.meet;

import androidx.hilt.work.HiltWorkerFactory;

import javax.inject.Provider;

import kd.MembersInjector;

import org.galsavik.meet.changeenv.ChangeEnvHelper;
import org.galsavik.meet.conference.repository.ConferenceChatRepository;
import org.galsavik.meet.libraries.logger.elkLogUploader.ElkLogUploader;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.security.JioAppSecurity;
import org.galsavik.meet.socket.persenter.intractor.WebSocketManager;
import org.galsavik.meet.socket.socket.SocketApiAdapter;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  /**
   * Each provider field is read only in injectMembers and stays fixed after construction.
   */
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<ElkLogUploader> elkLoggerProvider;

  private final Provider<SocketApiAdapter> socketApiAdapterProvider;

  private final Provider<WebSocketManager> webSocketManagerProvider;

  private final Provider<JioAppSecurity> jioAppSecurityProvider;

  private final Provider<ConferenceChatRepository> conferenceChatRepositoryProvider;

  private final Provider<ChangeEnvHelper> changeEnvProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  /**
   * Stores the providers without checking them. A null provider fails only when injectMembers
   * calls get on it.
   */
  public MainApplication_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<ElkLogUploader> elkLoggerProvider, Provider<SocketApiAdapter> socketApiAdapterProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<JioAppSecurity> jioAppSecurityProvider,
      Provider<ConferenceChatRepository> conferenceChatRepositoryProvider,
      Provider<ChangeEnvHelper> changeEnvProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.elkLoggerProvider = elkLoggerProvider;
    this.socketApiAdapterProvider = socketApiAdapterProvider;
    this.webSocketManagerProvider = webSocketManagerProvider;
    this.jioAppSecurityProvider = jioAppSecurityProvider;
    this.conferenceChatRepositoryProvider = conferenceChatRepositoryProvider;
    this.changeEnvProvider = changeEnvProvider;
    this.workerFactoryProvider = workerFactoryProvider;
  }

  /**
   * Takes arguments in the same order as the constructor. Each parameter has a distinct Provider
   * type, so passing two of them in swapped order does not compile.
   */
  public static MembersInjector<MainApplication> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<ElkLogUploader> elkLoggerProvider, Provider<SocketApiAdapter> socketApiAdapterProvider,
      Provider<WebSocketManager> webSocketManagerProvider,
      Provider<JioAppSecurity> jioAppSecurityProvider,
      Provider<ConferenceChatRepository> conferenceChatRepositoryProvider,
      Provider<ChangeEnvHelper> changeEnvProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new MainApplication_MembersInjector(sharedPreferencesManagerProvider, elkLoggerProvider, socketApiAdapterProvider, webSocketManagerProvider, jioAppSecurityProvider, conferenceChatRepositoryProvider, changeEnvProvider, workerFactoryProvider);
  }

  /**
   * Fields are set one at a time in this order. If a provider's get throws, for example the fourth
   * one, the first three fields are already assigned and the rest stay unchanged.
   */
  @Override
  public void injectMembers(MainApplication instance) {
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectElkLogger(instance, elkLoggerProvider.get());
    injectSocketApiAdapter(instance, socketApiAdapterProvider.get());
    injectWebSocketManager(instance, webSocketManagerProvider.get());
    injectJioAppSecurity(instance, jioAppSecurityProvider.get());
    injectConferenceChatRepository(instance, conferenceChatRepositoryProvider.get());
    injectChangeEnv(instance, changeEnvProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  /**
   * Each static setter can assign one field on its own without building the injector. It does no
   * null check, so a null argument is stored as is.
   */
  public static void injectSharedPreferencesManager(MainApplication instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectElkLogger(MainApplication instance, ElkLogUploader elkLogger) {
    instance.elkLogger = elkLogger;
  }

  public static void injectSocketApiAdapter(MainApplication instance,
      SocketApiAdapter socketApiAdapter) {
    instance.socketApiAdapter = socketApiAdapter;
  }

  public static void injectWebSocketManager(MainApplication instance,
      WebSocketManager webSocketManager) {
    instance.webSocketManager = webSocketManager;
  }

  public static void injectJioAppSecurity(MainApplication instance, JioAppSecurity jioAppSecurity) {
    instance.jioAppSecurity = jioAppSecurity;
  }

  public static void injectConferenceChatRepository(MainApplication instance,
      ConferenceChatRepository conferenceChatRepository) {
    instance.conferenceChatRepository = conferenceChatRepository;
  }

  public static void injectChangeEnv(MainApplication instance, ChangeEnvHelper changeEnv) {
    instance.changeEnv = changeEnv;
  }

  /**
   * The worker factory is assigned last, after the other seven fields.
   */
  public static void injectWorkerFactory(MainApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
