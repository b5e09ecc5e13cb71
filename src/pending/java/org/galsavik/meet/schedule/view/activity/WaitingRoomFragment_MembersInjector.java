/*
 * Fills the injected fields of a WaitingRoomFragment from eight providers captured at
 * construction. injectMembers pulls a value from each provider and hands it to a static setter
 * that writes straight into the fragment's field, so those fields must be reachable from this
 * package. The static setters can also be called one at a time, and the untyped injectMembers
 * overload casts and delegates to the typed one.
 */
package org.galsavik.meet.schedule.view.activity;

import javax.inject.Provider;

import kd.a_2;
import kd.b;

import org.galsavik.meet.analytics.utils.DiagnosticsUtility;
import org.galsavik.meet.conference.ConferenceSdkManager;
import org.galsavik.meet.conference.util.ConnectivityManager;
import org.galsavik.meet.libraries.agora.di.Agora;
import org.galsavik.meet.libraries.agora.di.Core;
import org.galsavik.meet.meeting.gaeventstracker.CallJoiningEventsTracking;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.socket.socket.SocketApiAdapter;

public final class WaitingRoomFragment_MembersInjector implements b {
    private final Provider<CallJoiningEventsTracking> callJoiningEventsTrackingProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<ConferenceSdkManager> coreSdkManagerProvider;
    private final Provider<DiagnosticsUtility> diagnosticsRepositoryProvider;
    private final Provider<ConferenceSdkManager> agoraSdkManagerProvider;
    private final Provider<SharedPreferencesManager> preProvider;
    private final Provider<SharedPreferencesManager> prefProvider;

    private final Provider<SocketApiAdapter> socketApiAdapterProvider;

    /**
     * Arguments bind by position, not by field declaration order: provider5 feeds pref, provider7
     * feeds pre, provider6 the Agora manager and provider8 the core one. The two
     * SharedPreferencesManager providers share a type, as do the two ConferenceSdkManager
     * providers, so swapping either pair would compile yet wire the wrong instance.
     */
    public WaitingRoomFragment_MembersInjector(Provider<CallJoiningEventsTracking> provider, Provider<ConnectivityManager> provider2, Provider<DiagnosticsUtility> provider3, Provider<SocketApiAdapter> provider4, Provider<SharedPreferencesManager> provider5, Provider<ConferenceSdkManager> provider6, Provider<SharedPreferencesManager> provider7, Provider<ConferenceSdkManager> provider8) {
        this.callJoiningEventsTrackingProvider = provider;
        this.connectivityManagerProvider = provider2;
        this.diagnosticsRepositoryProvider = provider3;
        this.socketApiAdapterProvider = provider4;
        this.prefProvider = provider5;
        this.agoraSdkManagerProvider = provider6;
        this.preProvider = provider7;
        this.coreSdkManagerProvider = provider8;
    }

    /**
     * Static factory with the same parameter order as the constructor; it returns the instance
     * typed as b.
     */
    public static b create(Provider<CallJoiningEventsTracking> provider, Provider<ConnectivityManager> provider2, Provider<DiagnosticsUtility> provider3, Provider<SocketApiAdapter> provider4, Provider<SharedPreferencesManager> provider5, Provider<ConferenceSdkManager> provider6, Provider<SharedPreferencesManager> provider7, Provider<ConferenceSdkManager> provider8) {
        return new WaitingRoomFragment_MembersInjector(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8);
    }

    @Agora
    public static void injectAgoraSdkManager(WaitingRoomFragment waitingRoomFragment, a_2 agoraSdkManager) {
        waitingRoomFragment.agoraSdkManager = agoraSdkManager;
    }

    public static void injectCallJoiningEventsTracking(WaitingRoomFragment waitingRoomFragment, CallJoiningEventsTracking callJoiningEventsTracking) {
        waitingRoomFragment.callJoiningEventsTracking = callJoiningEventsTracking;
    }

    public static void injectConnectivityManager(WaitingRoomFragment waitingRoomFragment, ConnectivityManager connectivityManager) {
        waitingRoomFragment.connectivityManager = connectivityManager;
    }

    @Core
    public static void injectCoreSdkManager(WaitingRoomFragment waitingRoomFragment, a_2 coreSdkManager) {
        waitingRoomFragment.coreSdkManager = coreSdkManager;
    }

    public static void injectDiagnosticsRepository(WaitingRoomFragment waitingRoomFragment, DiagnosticsUtility diagnosticsUtility) {
        waitingRoomFragment.diagnosticsRepository = diagnosticsUtility;
    }

    public static void injectPre(WaitingRoomFragment waitingRoomFragment, SharedPreferencesManager sharedPreferencesManager) {
        waitingRoomFragment.pre = sharedPreferencesManager;
    }

    public static void injectPref(WaitingRoomFragment waitingRoomFragment, SharedPreferencesManager sharedPreferencesManager) {
        waitingRoomFragment.pref = sharedPreferencesManager;
    }

    public static void injectSocketApiAdapter(WaitingRoomFragment waitingRoomFragment, SocketApiAdapter socketApiAdapter) {
        waitingRoomFragment.socketApiAdapter = socketApiAdapter;
    }

    public void injectMembers(Object o) {
        // The cast throws ClassCastException if o is not a WaitingRoomFragment.
        injectMembers((WaitingRoomFragment) o);
    }

    public void injectMembers(WaitingRoomFragment waitingRoomFragment) {
        // Each provider's get() runs on every injectMembers call, so what a fragment receives
        // follows that provider's own scoping.
        injectCallJoiningEventsTracking(waitingRoomFragment, this.callJoiningEventsTrackingProvider.get());
        injectConnectivityManager(waitingRoomFragment, this.connectivityManagerProvider.get());
        injectDiagnosticsRepository(waitingRoomFragment, this.diagnosticsRepositoryProvider.get());
        injectSocketApiAdapter(waitingRoomFragment, this.socketApiAdapterProvider.get());
        injectPref(waitingRoomFragment, this.prefProvider.get());
        // The two SDK managers are passed through sd.b.a together with the provider itself, rather
        // than being taken by get() here.
        injectAgoraSdkManager(waitingRoomFragment, sd.b.a(this.agoraSdkManagerProvider));
        injectPre(waitingRoomFragment, this.preProvider.get());
        injectCoreSdkManager(waitingRoomFragment, sd.b.a(this.coreSdkManagerProvider));
    }
}
