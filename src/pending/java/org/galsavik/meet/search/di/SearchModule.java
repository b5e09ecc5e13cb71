/*
 * Supplies the search data stack to a dependency graph. A @Default Retrofit becomes a
 * SearchApiService, which together with an application Context builds the remote data source,
 * while the local source is built with no dependencies. DefaultSearchRepository combines one
 * source of each qualifier, and its provider is the only one in this module scoped @Singleton.
 */
package org.galsavik.meet.search.di;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.network.di.qualifier.Default;
import org.galsavik.meet.network.di.qualifier.Local;
import org.galsavik.meet.network.di.qualifier.Remote;
import org.galsavik.meet.search.data.repository.DefaultSearchRepository;
import org.galsavik.meet.search.data.repository.SearchRepository;
import org.galsavik.meet.search.data.source.SearchDataSource;
import org.galsavik.meet.search.data.source.local.SearchLocalDataSource;
import org.galsavik.meet.search.data.source.remote.SearchApiService;
import org.galsavik.meet.search.data.source.remote.SearchRemoteDataSource;

import t8.b0_2;

import util.ServiceFactory;

import zg.z0_2;

@StabilityInferred(parameters = 1)
public final class SearchModule {
    public static final int $stable = 0;
    @NotNull
    public static final SearchModule INSTANCE = new SearchModule();

    @NotNull
    public final SearchApiService providesSearchApiService(@Default @NotNull z0_2 defaultRetrofit) {
        return (SearchApiService) ServiceFactory.createService(defaultRetrofit, "retrofit", SearchApiService.class, "create(...)");
    }

    @Local
    @NotNull
    public final SearchDataSource providesSearchLocalDataSource() {
        // With no arguments there is nothing to check, and because this provider is unscoped, each
        // request builds a new instance.
        return new SearchLocalDataSource();
    }

    @Remote
    @NotNull
    public final SearchDataSource providesSearchRemoteDataSource(@NotNull Context applicationContext, @NotNull SearchApiService api) {
        b0_2.o(applicationContext, "applicationContext");
        b0_2.o(api, "api");
        return new SearchRemoteDataSource(applicationContext, api);
    }

    @Singleton
    @NotNull
    public final SearchRepository providesSearchRepository(@Local @NotNull SearchDataSource local, @Remote @NotNull SearchDataSource remote) {
        b0_2.o(local, "local");
        b0_2.o(remote, "remote");
        return new DefaultSearchRepository(local, remote);
    }

    private SearchModule() {
    }
}
