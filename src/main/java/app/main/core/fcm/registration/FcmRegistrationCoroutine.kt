/*
 * A suspend function object for a liveData builder. It calls the repository's registerDevice and
 * emits exactly one Resource. That is a Success with the returned value, or an Error with the
 * network error text and the exception. FcmTokenObserver receives the result and logs it.
 */
package app.main.core.fcm.registration

import androidx.lifecycle.LiveDataScope
import core.app.base.resource.Resource
import org.galsavik.meet.fcm.viewmodels.FCMViewModel
import app.main.core.network.NetworkUtility
import kotlin.coroutines.Continuation

/** Registers the device's push token and emits the outcome. */
class FcmRegistrationCoroutine(
    private val viewModel: FCMViewModel,
    completion: Continuation<*>?
) : suspend (LiveDataScope<Any?>) -> Unit {
    override suspend fun invoke(scope: LiveDataScope<Any?>) {
        scope.emit(try {
            Resource.Success(viewModel.fcmRepository.registerDevice())
        } catch (e: Exception) {
            Resource.Error(NetworkUtility.getErrorMessage(e), e)
        })
    }
}
