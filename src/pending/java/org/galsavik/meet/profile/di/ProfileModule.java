/*
 * Supplies the profile data stack to a dependency graph. A @Default Retrofit becomes a
 * ProfileApiService, which together with an application Context builds the remote data source,
 * while a SharedPreferencesManager backs the local one. Both data sources share the
 * ProfileDataSource type, so the @Local and @Remote qualifiers keep the two bindings apart.
 * DefaultProfileRepository receives one source of each.
 */
package org.galsavik.meet.profile.di;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.network.di.qualifier.Default;
import org.galsavik.meet.network.di.qualifier.Local;
import org.galsavik.meet.network.di.qualifier.Remote;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.profile.data.repository.DefaultProfileRepository;
import org.galsavik.meet.profile.data.repository.ProfileRepository;
import org.galsavik.meet.profile.data.source.ProfileDataSource;
import org.galsavik.meet.profile.data.source.local.ProfileLocalDataSource;
import org.galsavik.meet.profile.data.source.remote.ProfileApiService;
import org.galsavik.meet.profile.data.source.remote.ProfileRemoteDataSource;

import t8.b0_2;

import util.ServiceFactory;

import zg.z0_2;

@StabilityInferred(parameters = 1)
public final class ProfileModule {
    public static final int $stable = 0;
    @NotNull
    public static final ProfileModule INSTANCE = new ProfileModule();

    @NotNull
    public final ProfileApiService provideProfileApiService(@Default @NotNull z0_2 defaultRetrofit) {
        // The service comes from ServiceFactory and is cast to ProfileApiService, so the result is
        // whatever that factory builds from defaultRetrofit.
        return (ProfileApiService) ServiceFactory.createService(defaultRetrofit, "retrofit", ProfileApiService.class, "create(...)");
    }

    @Local
    @NotNull
    public final ProfileDataSource provideProfileLocalDataSource(@NotNull SharedPreferencesManager preferences) {
        b0_2.o(preferences, "preferences");
        return new ProfileLocalDataSource(preferences);
    }

    @Remote
    @NotNull
    public final ProfileDataSource provideProfileRemoteDataSource(@NotNull Context applicationContext, @NotNull ProfileApiService profileApiService) {
        b0_2.o(applicationContext, "applicationContext");
        b0_2.o(profileApiService, "profileApiService");
        return new ProfileRemoteDataSource(applicationContext, profileApiService);
    }

    @NotNull
    public final ProfileRepository provideProfileRepository(@Local @NotNull ProfileDataSource local, @Remote @NotNull ProfileDataSource source) {
        b0_2.o(local, "local");
        b0_2.o(source, "source");
        return new DefaultProfileRepository(local, source);
    }

    private ProfileModule() {
    }
}
