/*
 * Built from any Throwable; the message comes from NetworkUtility.getErrorMessage, so the
 * backend's error text is used when the body carries it.
 */
package app.main.core.network.api.errors;

import app.main.core.network.NetworkUtility;
import retrofit2.HttpException;

/** A failed request as the screens handle it: its HTTP status (0 when none came) and message. */
public class ApiError {
    public final int code;
    public final String message;

    public ApiError(Throwable error) {
        this.code = error instanceof HttpException ? ((HttpException) error).code() : 0;
        this.message = NetworkUtility.getErrorMessage(error);
    }
}
