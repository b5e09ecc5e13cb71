/*
 * Talks to the backend about favourite contacts, room systems and chat groups. Every lookup
 * fetches the whole favourites answer afresh and searches it in memory; only the contacts list is
 * kept, in favourites. Reads return a new LiveData per call that emits one value. Writes go
 * through call, so a failure comes back as Resource.Error instead of an exception.
 */
package org.galsavik.meet.favourites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.main.core.common.utils.ErrorLogger
import app.main.core.favourites.model.FavouriteRequest
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import core.app.base.resource.Resource
import kotlinx.coroutines.launch

/**
 * The user's favourites: contacts, room systems and chat groups. A type names the kind, in any case
 * ("CONTACT", "VC", "GROUP"); an item is known by its id, a favourite by its favourite id.
 */
class FavouritesViewModel(application: Application) : AndroidViewModel(application) {
    val favourites = MutableLiveData<List<JsonObject>>()

    /**
     * A getter, so the NetworkUtility instance is looked up on every use rather than held.
     */
    private val api get() = NetworkUtility.getInstance(getApplication()).apiService

    fun fetchFavourites() {
        viewModelScope.launch {
            try {
                // Only the "contacts" array is published. A failure is only logged and leaves the
                // previous value in favourites. Runs in viewModelScope, so it is cancelled when
                // the view model is cleared.
                favourites.value = api.getFavourites().getAsJsonArray("contacts").map { it.asJsonObject }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    /** The favourite of that kind for the item, or null. */
    private suspend fun find(type: String?, id: String?): JsonObject? {
        // Example: type "VC" lowercases to "vc" and picks "videoRooms"; null or any other type
        // falls back to "contacts".
        val kind = when (type?.lowercase()) {
            "vc" -> "videoRooms"
            "group" -> "groups"
            else -> "contacts"
        }
        // Matches on "userId" when the entry has one, else on "id". A missing array or an entry
        // with neither key throws, and the callers catch that.
        return api.getFavourites().getAsJsonArray(kind).map { it.asJsonObject }
            .firstOrNull { (it.get("userId") ?: it.get("id")).asString == id }
    }

    /** Whether the item is a favourite; false when that cannot be learnt. */
    fun checkFavourite(type: String?, id: String?): LiveData<Boolean> = liveData {
        // The same lookup as getFavouriteId, but reduced to whether an entry was found.
        emit(try { find(type, id) != null } catch (e: Exception) { ErrorLogger.log(e); false })
    }

    /**
     * Identical to checkFavourite; each call starts its own lookup.
     */
    fun loadFavouriteStatus(type: String?, id: String?): LiveData<Boolean> = checkFavourite(type, id)

    /** The item's favourite id, or null. */
    fun getFavouriteId(type: String?, id: String?): LiveData<String?> = liveData {
        emit(try { find(type, id)?.get("favouriteId")?.asString } catch (e: Exception) { ErrorLogger.log(e); null })
    }

    fun addFavourite(type: String?, request: FavouriteRequest): LiveData<Resource<JsonObject>> = liveData {
        emit(call { api.addFavourite(type, request) })
    }

    fun removeFavourite(type: String?, request: FavouriteRequest): LiveData<Resource<JsonObject>> = liveData {
        emit(call { api.removeFavourite(type, request.id) })
    }

    /** Adds the item, or removes it when it is one; the answer says which ("favourite"). */
    fun toggleFavourite(type: String?, id: String?): LiveData<Resource<JsonObject>> = liveData {
        emit(call {
            val favourite = find(type, id)
            // Decides by a fresh lookup: when nothing is found it adds with the item id, otherwise
            // it removes by the entry's "favouriteId".
            if (favourite == null) api.addFavourite(type, FavouriteRequest(id))
            else api.removeFavourite(type, favourite.get("favouriteId").asString)
        })
    }

    /**
     * Any exception from the request becomes Resource.Error, carrying NetworkUtility's message and
     * the cause.
     */
    private suspend fun call(request: suspend () -> JsonObject): Resource<JsonObject> = try {
        Resource.Success(request())
    } catch (e: Exception) {
        Resource.Error(NetworkUtility.getErrorMessage(e), e)
    }
}
