/*
 * Supplies the meeting-planning objects from a stateless singleton. The API service is created
 * from the @Default Retrofit instance. It is passed with the application context into
 * PlanMeetingRemoteDataSource, and that source is wrapped by DefaultPlanMeetingRepository.
 * MeetingHelperUtility is built on its own from a SharedPreferencesManager and the context, and
 * takes no part in that chain.
 */
package org.galsavik.meet.planmeeting.di;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import d.RetrofitExtensions;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.network.di.qualifier.Default;
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager;
import org.galsavik.meet.planmeeting.data.repository.DefaultPlanMeetingRepository;
import org.galsavik.meet.planmeeting.data.repository.PlanMeetingRepository;
import org.galsavik.meet.planmeeting.data.source.PlanMeetingDataSource;
import org.galsavik.meet.planmeeting.data.source.remote.PlanMeetingApiService;
import org.galsavik.meet.planmeeting.data.source.remote.PlanMeetingRemoteDataSource;
import org.galsavik.meet.planmeeting.util.MeetingHelperUtility;

import t8.Checks;

import zg.Retrofit;

@StabilityInferred(parameters = 1)
public final class PlanMeetingModule {
    public static final int $stable = 0;
    @NotNull
    public static final PlanMeetingModule INSTANCE = new PlanMeetingModule();

    private PlanMeetingModule() {
    }

    @NotNull
    public final PlanMeetingDataSource providePlanMeetingRemoteDataSource(@NotNull Context applicationContext, @NotNull PlanMeetingApiService apiService) {
        Checks.checkNotNullParameter(applicationContext, "applicationContext");
        Checks.checkNotNullParameter(apiService, "apiService");
        return new PlanMeetingRemoteDataSource(applicationContext, apiService);
    }

    @NotNull
    public final PlanMeetingApiService providePlanMeetingApiService(@Default @NotNull Retrofit retrofit) {
        // Casts the object returned by RetrofitExtensions.create to the service interface it was
        // asked for.
        return (PlanMeetingApiService) RetrofitExtensions.create(retrofit, "retrofit", PlanMeetingApiService.class, "create(...)");
    }

    @NotNull
    public final PlanMeetingRepository providePlanMeetingRepository(@NotNull PlanMeetingDataSource source) {
        Checks.checkNotNullParameter(source, "source");
        return new DefaultPlanMeetingRepository(source);
    }

    @NotNull
    public final MeetingHelperUtility providePlanMeetingHelper(@NotNull SharedPreferencesManager sharedPreferencesManager, @NotNull Context applicationContext) {
        Checks.checkNotNullParameter(sharedPreferencesManager, "sharedPreferencesManager");
        Checks.checkNotNullParameter(applicationContext, "applicationContext");
        return new MeetingHelperUtility(sharedPreferencesManager, applicationContext);
    }
}
