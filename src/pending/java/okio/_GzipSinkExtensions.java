/*
 * Wraps any Sink in a GzipSink after rejecting a null receiver through NullChecks.
 */
package okio;

import org.jetbrains.annotations.NotNull;

import t8.NullChecks;

public final class _GzipSinkExtensions {
    @NotNull
    public static final GzipSink gzip(@NotNull Sink $this$gzip) {
        NullChecks.checkParameter($this$gzip, "<this>");
        return new GzipSink($this$gzip);
    }
}
