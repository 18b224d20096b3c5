package app.camera

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.SearchRepository
import app.upload.BaseViewModel
import com.talberex.common.models.Place
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.launch

/**
 * Place autocomplete for the post map: search posts each typed query's matching places to
 * getSearchResults, and getPlace fetches one chosen place (null when the request fails).
 */
class PlaceSearchViewModel(private val searchRepository: SearchRepository) : BaseViewModel() {

    private val searchResults = MutableLiveData<ResponseWrapper<List<Place>>>()

    fun getSearchResults(): LiveData<ResponseWrapper<List<Place>>> = searchResults

    fun search(query: String) {
        request(searchResults) { searchRepository.searchPlaces(query) }
    }

    fun getPlace(id: String, callback: (Place?) -> Unit) {
        launch {
            callback(network { searchRepository.getPlace(id) }.result)
        }
    }
}
