/*
 * Logs each uncaught exception through ErrorLogger before the previously installed default handler
 * sees it.
 */
package app.code.main.error.handler;

import app.main.core.common.utils.ErrorLogger;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before, so that
 * the process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read at construction, so create the object before installing it as the default; created
     * afterwards, it would find itself and call itself.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorLogger.log(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
