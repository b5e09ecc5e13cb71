package org.galsavik.meet.favourites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.main.core.common.utils.ErrorLogger
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/** The contacts the user marked as favourites. */
class FavouritesViewModel(application: Application) : AndroidViewModel(application) {
    val favourites = MutableLiveData<List<JsonObject>>()

    fun fetchFavourites() {
        viewModelScope.launch {
            try {
                favourites.value = NetworkUtility.getInstance(getApplication()).apiService.getFavourites()
                    .getAsJsonArray("favourites").map { it.asJsonObject }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }
}
