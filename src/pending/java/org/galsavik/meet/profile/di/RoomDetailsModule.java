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

import t8.b0_2;

import util.ServiceFactory;

import zg.z0_2;

@StabilityInferred(parameters = 1)
public final class RoomDetailsModule {
    public static final int $stable = 0;
    @NotNull
    public static final RoomDetailsModule INSTANCE = new RoomDetailsModule();

    @NotNull
    public final RoomDetailsApiService provideRoomDetailsApiService(@Default @NotNull z0_2 defaultRetrofit) {
        return (RoomDetailsApiService) ServiceFactory.createService(defaultRetrofit, "retrofit", RoomDetailsApiService.class, "create(...)");
    }

    @NotNull
    public final RoomDetailsDataSource provideRoomDetailsRemoteDataSource(@NotNull Context context, @NotNull RoomDetailsApiService api) {
        b0_2.o(context, "context");
        b0_2.o(api, "api");
        return new RoomDetailsRemoteDataSource(context, api);
    }

    @NotNull
    public final RoomDetailsRepository provideRoomDetailsRepository(@NotNull RoomDetailsDataSource source) {
        b0_2.o(source, "source");
        return new DefaultRoomDetailsRepository(source);
    }

    private RoomDetailsModule() {
    }
}
