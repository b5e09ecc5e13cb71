/*
 * Loads the configuration for one version through the view model and emits it once. It is written
 * as a suspend block over a LiveDataScope, the shape a liveData builder runs.
 */
package app.main.core.appconfig

import androidx.lifecycle.LiveDataScope
import org.galsavik.meet.appconfig.AppConfigViewModel
import kotlin.coroutines.Continuation

/** Fetches the app configuration for a version and emits it. */
class AppConfigFetchCoroutine(
    private val viewModel: AppConfigViewModel,
    private val version: String,
    completion: Continuation<*>?
) : suspend (LiveDataScope<Any?>) -> Unit {
    /**
     * The emit waits for loadConfig to finish, and an exception from loadConfig ends the block
     * with nothing emitted.
     */
    override suspend fun invoke(scope: LiveDataScope<Any?>) {
        scope.emit(viewModel.loadConfig(version))
    }
}
