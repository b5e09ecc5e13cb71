/*
 * Checked exception for a failed HTTP fetch, whose message combines the response code and the url.
 */
package org.galsavik.meet.common.exceptions;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

import unnamed.StringBuilders;

@StabilityInferred(parameters = 1)
public final class HttpException extends Exception {
    public static final int $stable = 0;

    public HttpException(@NotNull String url, int responseCode) {
        // The message is built before the url null check can run, since super must come first; 404
        // with url x gives "HTTP 404 Failed to fetch response from x!".
        super(StringBuilders.appendAndBuild(new StringBuilder("HTTP ").append(responseCode).append(" Failed to fetch response from "), url, "!"));
        Intrinsics.checkNotNullParameter(url, "url");
    }
}
