/*
 * Provides the token API service and the token repository from a stateless singleton. The service
 * is created from the Retrofit instance qualified with @Token, and the repository wraps the
 * Preferences it is given.
 */
package org.galsavik.meet.network.token.di;

import d.RetrofitExtensions;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.libraries.preferences.Preferences;
import org.galsavik.meet.network.di.qualifier.Token;
import org.galsavik.meet.network.token.data.TokenApiService;
import org.galsavik.meet.network.token.repository.DefaultTokenRepository;
import org.galsavik.meet.network.token.repository.TokenRepository;

import t8.Checks;

import zg.Retrofit;

public final class TokenModule {
    @NotNull
    public static final TokenModule INSTANCE = new TokenModule();

    private TokenModule() {
    }

    @NotNull
    public final TokenApiService provideTokenApiService(@NotNull @Token Retrofit retrofit) {
        // Passes the @Token Retrofit instance and the TokenApiService interface to
        // RetrofitExtensions.create, then casts the returned object to that interface.
        return (TokenApiService) RetrofitExtensions.create(retrofit, "retrofit", TokenApiService.class, "create(...)");
    }

    @NotNull
    public final TokenRepository provideTokenRepository(@NotNull Preferences preferences) {
        Checks.checkNotNullParameter(preferences, "preferences");
        return new DefaultTokenRepository(preferences);
    }
}
