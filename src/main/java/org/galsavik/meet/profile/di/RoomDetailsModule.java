/*
 * Wires the room-details network stack for a dependency graph. A Retrofit instance qualified
 * @Default becomes a RoomDetailsApiService, that service plus a Context builds a
 * RoomDetailsRemoteDataSource, and that data source backs a DefaultRoomDetailsRepository. Each
 * provider returns its result under the interface type, so consumers depend only on the service,
 * data source and repository interfaces.
 */
package org.galsavik.meet.profile.di;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.network.di.qualifier.Default;
import org.galsavik.meet.profile.repository.DefaultRoomDetailsRepository;
import org.galsavik.meet.profile.repository.RoomDetailsRepository;
import org.galsavik.meet.profile.source.RoomDetailsApiService;
import org.galsavik.meet.profile.source.RoomDetailsDataSource;
import org.galsavik.meet.profile.source.RoomDetailsRemoteDataSource;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

@StabilityInferred(parameters = 1)
public final class RoomDetailsModule {
    public static final int $stable = 0;
    @NotNull
    public static final RoomDetailsModule INSTANCE = new RoomDetailsModule();

    @NotNull
    public final RoomDetailsApiService provideRoomDetailsApiService(@Default @NotNull Retrofit defaultRetrofit) {
        // Retrofit.create builds the interface implementation at runtime from the annotated
        // methods of RoomDetailsApiService.
        return defaultRetrofit.create(RoomDetailsApiService.class);
    }

    @NotNull
    public final RoomDetailsDataSource provideRoomDetailsRemoteDataSource(@NotNull Context context, @NotNull RoomDetailsApiService api) {
        // Null arguments are rejected before construction, and the failure names the parameter.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        return new RoomDetailsRemoteDataSource(context, api);
    }

    @NotNull
    public final RoomDetailsRepository provideRoomDetailsRepository(@NotNull RoomDetailsDataSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        return new DefaultRoomDetailsRepository(source);
    }

    private RoomDetailsModule() {
    }
}
