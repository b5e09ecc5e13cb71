/*
 * Gives every signed-in home screen a common start: the subclass supplies its layout id, and
 * onCreate sets up the user's preferences before setting that layout. The activity also replaces
 * the default view model factory. View models obtained from it without an explicit factory are
 * therefore built by AppViewModelFactory. That factory wires each known view model to its
 * repositories and falls back to the stock factory for the rest.
 */
package app.main.core.dashboard.ui.home

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.common.fcm.repository.FcmRepository
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.fcm.viewmodels.FCMViewModel
import app.main.core.network.NetworkUtility
import core.app.base.data.repository.contacts.PhoneBookRepository
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.contacts.ContactsViewModel
import org.galsavik.meet.contacts.PhoneBookContactViewModel
import org.galsavik.meet.profile.di.RoomDetailsModule
import org.galsavik.meet.profile.viewmodels.RoomDetailsViewModel

/**
 * Base of the signed-in home: sets the screen's layout, gives it the user's preferences (pre) and
 * builds its view models with their repositories.
 */
abstract class BaseDashboardActivity : AppCompatActivity() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pre: UserPreferences

    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the layout is set, so code run during or after setContentView can already
        // use pre.
        pre = UserPreferences(this)
        setContentView(getLayoutResId())
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = AppViewModelFactory(application)
}

/** Makes the view models whose constructors take a repository; the others as usual. */
class AppViewModelFactory(private val application: Application) : ViewModelProvider.AndroidViewModelFactory(application) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        FCMViewModel::class.java -> FCMViewModel(FcmRepository(application)) as T
        ContactsViewModel::class.java -> ContactsViewModel(MainApplication.instance.contactManager) as T
        PhoneBookContactViewModel::class.java -> PhoneBookContactViewModel(PhoneBookRepository(application)) as T
        // Builds the API service from the shared Retrofit instance, wraps it in a remote data
        // source and that in the repository, all through RoomDetailsModule.
        RoomDetailsViewModel::class.java -> RoomDetailsViewModel(RoomDetailsModule.INSTANCE.run {
            provideRoomDetailsRepository(provideRoomDetailsRemoteDataSource(application,
                provideRoomDetailsApiService(NetworkUtility.getInstance(application).retrofit)))
        }) as T
        org.galsavik.meet.conference.view.viewmodel.ChatViewModel::class.java -> org.galsavik.meet.conference.view.viewmodel.ChatViewModel(
            org.galsavik.meet.conference.repository.ConferenceChatRepository(application), UserPreferences(application), application) as T
        org.galsavik.meet.chat.viewmodel.ContactsSearchViewModel::class.java ->
            org.galsavik.meet.chat.viewmodel.ContactsSearchViewModel(PhoneBookRepository(application)) as T
        else -> super.create(modelClass)
    }
}
