/*
 * Serves as a liveData builder block: it asks the view model once whether the email is registered
 * and emits that answer.
 */
package app.core.features.auth.data

import androidx.lifecycle.LiveDataScope
import org.galsavik.meet.authentication.viewmodels.EmailIdentityViewModel

/**
 * Emits whether the email is registered; nothing when the backend cannot be reached.
 */
class CheckEmailCoroutine(
    private val viewModel: EmailIdentityViewModel,
    private val email: String
) : suspend (LiveDataScope<Boolean>) -> Unit {
    override suspend fun invoke(scope: LiveDataScope<Boolean>) {
        val registered = try {
            viewModel.isEmailRegistered(email)
        } catch (e: Exception) {
            null
        }
        registered?.let { scope.emit(it) }
    }
}
