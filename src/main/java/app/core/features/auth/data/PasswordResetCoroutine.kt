/*
 * Serves as a liveData builder block that asks the view model once for the reset and emits its
 * answer. Exceptions are not caught here.
 */
package app.core.features.auth.data

import androidx.lifecycle.LiveDataScope
import org.galsavik.meet.authentication.viewmodels.PasswordViewModel

/**
 * Emits the backend's answer to a password-reset request (null when it could not be reached).
 */
class PasswordResetCoroutine(
    private val viewModel: PasswordViewModel,
    private val email: String
) : suspend (LiveDataScope<String?>) -> Unit {
    override suspend fun invoke(scope: LiveDataScope<String?>) {
        scope.emit(viewModel.resetPassword(email))
    }
}
