/*
 * Holds the state of a search screen and exposes its search, map and autocomplete responses as
 * LiveData of ResponseWrapper, filled through the repositories. Map and search queries all read
 * the mutable searchParams, so callers set it before calling refreshSearch, refreshMapSearch or
 * mapSearchFromCoordinates. Each get*Results accessor resets its stream to an empty wrapper, so
 * observers should take the LiveData before starting a request.
 */
package search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ConfigurationRepository
import app.api.SearchRepository
import app.api.UserRepository
import app.upload.BaseViewModel
import com.talberex.common.models.AutoComplete
import com.talberex.common.models.MapItem
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.SearchResult
import com.talberex.common.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchViewModel(
        private val searchRepository: SearchRepository,
        configurationRepository: ConfigurationRepository,
        private val userRepository: UserRepository
) : BaseViewModel() {

    var query: String? = null
    /**
     * Read at call time by all three query methods, so changing it affects only later requests.
     */
    var searchParams = SearchRepository.SearchQuery()

    /**
     * Kept so each new autocomplete request can cancel the previous one.
     */
    private var autocompleteJob: Job? = null

    private val searchResult = MutableLiveData<ResponseWrapper<SearchResult>>()
    private val mapResults = MutableLiveData<ResponseWrapper<List<MapItem>>>()
    private val userResults = MutableLiveData<ResponseWrapper<List<User>>>()
    private val autocompleteResults = MutableLiveData<ResponseWrapper<AutoComplete>>()

    /** All map items in memory */
    private val mapItems = mutableListOf<MapItem>()

    fun subscribe(userId: String) {
        launch { network { userRepository.followUser(userId) } }
    }

    fun unsubscribe(userId: String) {
        launch { network { userRepository.unfollowUser(userId) } }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops an autocomplete request still in flight once the ViewModel is discarded.
        autocompleteJob?.cancel()
    }

    fun fetchAutocomplete(text: String) {
        // Cancelling first keeps a slower response for older text from landing after the newer
        // one.
        autocompleteJob?.cancel()
        autocompleteJob = request(autocompleteResults) { searchRepository.autoComplete(text) }
    }

    fun getAutocompleteResults(): LiveData<ResponseWrapper<AutoComplete>> = autocompleteResults

    /**
     * Returns the cache list itself, which stays empty until a listMap fetch succeeds.
     */
    fun getMapItems(): List<MapItem> = mapItems

    fun isLoggedIn(): Boolean = userRepository.isLoggedIn()

    /** Returns the cached map items, fetching them only when none are cached yet */
    fun listMap(callback: (List<MapItem>?) -> Unit) {
        // Emptiness is the only cache test, so a successful fetch that returned no items is
        // fetched again next time.
        if (mapItems.isNotEmpty()) {
            callback(mapItems)
        } else {
            launch(Dispatchers.Main) {
                val wrapper = network { searchRepository.getMapItems() }

                if (wrapper.isSuccessful) {
                    // Appends to the shared list, so getMapItems callers see the new items too.
                    mapItems += wrapper.get()
                    callback(mapItems)
                } else {
                    // Null signals a failed fetch, unlike an empty list.
                    callback(null)
                }
            }
        }
    }

    fun mapSearchFromCoordinates() {
        launch(Dispatchers.Main) {
            val response = network { searchRepository.getMapItemsInArea(searchParams) }
            // Both map queries write to mapResults, so observers get whichever response arrives
            // last.
            mapResults.value = response
        }
    }

    fun refreshMapSearch() {
        launch(Dispatchers.Main) {
            val response = network { searchRepository.searchMap(searchParams) }
            mapResults.value = response
        }
    }

    fun refreshSearch(text: String? = null, limit: Int = 20) {
        request(searchResult) { searchRepository.search(searchParams, text, limit) }
    }

    fun getSearchResult(): LiveData<ResponseWrapper<SearchResult>> {
        // Clearing here means a new observer does not receive an earlier response, but calling
        // this after a request has finished discards its result.
        searchResult.value = ResponseWrapper()
        return searchResult
    }

    fun getMapResults(): LiveData<ResponseWrapper<List<MapItem>>> {
        mapResults.value = ResponseWrapper()
        return mapResults
    }

    fun getUserResults(): LiveData<ResponseWrapper<List<User>>> {
        userResults.value = ResponseWrapper()
        return userResults
    }
}
