/*
 * Wires the notification stack. A NotificationsApiService built from the @Default Retrofit feeds a
 * remote data source, and a SharedPreferencesManager feeds a local one.
 * ConcreteNotificationsRepository combines the two, and the SMS, email and WhatsApp notification
 * objects each wrap the repository they are handed. The @Local and @Remote qualifiers keep the two
 * NotificationsDataSource bindings apart, because they share one type. The class has no static
 * instance, so its methods are called on an object of the class.
 */
package org.galsavik.meet.notifications.di;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import d.RetrofitExtensions;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.network.di.qualifier.Default;
import org.galsavik.meet.network.di.qualifier.Local;
import org.galsavik.meet.network.di.qualifier.Remote;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.notifications.data.domain.impls.EmailNotification;
import org.galsavik.meet.notifications.data.domain.impls.SmsNotification;
import org.galsavik.meet.notifications.data.domain.impls.WhatsAppNotification;
import org.galsavik.meet.notifications.data.repository.ConcreteNotificationsRepository;
import org.galsavik.meet.notifications.data.repository.NotificationsRepository;
import org.galsavik.meet.notifications.data.service.NotificationsApiService;
import org.galsavik.meet.notifications.data.source.NotificationsDataSource;
import org.galsavik.meet.notifications.data.source.local.NotificationsLocalDataSource;
import org.galsavik.meet.notifications.data.source.remote.NotificationsRemoteDataSource;

import t8.Checks;

import zg.Retrofit;

@StabilityInferred(parameters = 1)
public final class NotificationsModule {
    public static final int $stable = 0;

    @NotNull
    public final SmsNotification providesSmsNotification(@NotNull NotificationsRepository repository) {
        Checks.checkNotNullParameter(repository, "repository");
        return new SmsNotification(repository);
    }

    @NotNull
    public final EmailNotification providesEmailNotification(@NotNull NotificationsRepository repository) {
        Checks.checkNotNullParameter(repository, "repository");
        return new EmailNotification(repository);
    }

    @NotNull
    public final WhatsAppNotification providesWhatsAppNotification(@NotNull NotificationsRepository repository) {
        Checks.checkNotNullParameter(repository, "repository");
        return new WhatsAppNotification(repository);
    }

    @NotNull
    @Local
    public final NotificationsDataSource providesNotificationsLocalDataSource(@NotNull SharedPreferencesManager preferences) {
        Checks.checkNotNullParameter(preferences, "preferences");
        return new NotificationsLocalDataSource(preferences);
    }

    @NotNull
    @Remote
    public final NotificationsDataSource providesNotificationsRemoteDataSource(@NotNull Context applicationContext, @NotNull NotificationsApiService api) {
        Checks.checkNotNullParameter(applicationContext, "applicationContext");
        Checks.checkNotNullParameter(api, "api");
        return new NotificationsRemoteDataSource(applicationContext, api);
    }

    @NotNull
    public final NotificationsRepository providesNotificationsRepository(@Local @NotNull NotificationsDataSource local, @Remote @NotNull NotificationsDataSource remote) {
        Checks.checkNotNullParameter(local, "local");
        Checks.checkNotNullParameter(remote, "remote");
        return new ConcreteNotificationsRepository(local, remote);
    }

    @NotNull
    public final NotificationsApiService providesNotificationsApiService(@Default @NotNull Retrofit retrofit) {
        return (NotificationsApiService) RetrofitExtensions.create(retrofit, "retrofit", NotificationsApiService.class, "create(...)");
    }
}
