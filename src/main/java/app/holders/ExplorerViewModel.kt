/*
 * Keeps a search query string and a LiveData of search results, filling the LiveData with
 * SearchRepository.searchPopular through BaseViewModel's request.
 */
package app.holders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.SearchRepository
import app.upload.BaseViewModel
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.SearchResult

class ExplorerViewModel(private val searchRepository: SearchRepository) : BaseViewModel() {

    private var searchQuery: String? = null

    private val results = MutableLiveData<ResponseWrapper<SearchResult>>()
    /**
     * Every read of this property starts a new search with no query and a count of 20, then
     * returns the same LiveData instance.
     */
    val resultsData: LiveData<ResponseWrapper<SearchResult>>
        get() {
            search()
            return results
        }

    fun getSearchQuery(): String? {
        return searchQuery
    }

    fun setSearchQuery(searchQuery: String?) {
        this.searchQuery = searchQuery
    }


    fun search(query: String? = null, count: Int = 20) {
        request(results) {
            searchRepository.searchPopular(query, count)
        }
    }
}
