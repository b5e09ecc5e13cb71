/*
 * Logs any Throwable it receives through ErrorLogger; one shared, stateless instance serves all
 * callers.
 */
package app.code.main.platform.view.activity;

import io.reactivex.functions.Consumer;

import app.main.core.common.utils.ErrorLogger;

/**
 * RxJava's global error handler: an error that no subscriber could take is logged instead of
 * ending the process.
 */
public final class DefaultHandler implements Consumer<Throwable> {
    public static final DefaultHandler INSTANCE = new DefaultHandler();

    @Override
    public void accept(Throwable throwable) {
        // The error is only logged, never rethrown.
        ErrorLogger.log(throwable);
    }
}
