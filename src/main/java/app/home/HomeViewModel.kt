/*
 * Loads one page of a single homepage section and exposes it to observers as LiveData. getSection
 * passes the private MutableLiveData and a search-repository fetch to the inherited request
 * helper, and the public sections property reads from that same object.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.api.DocumentRepository
import app.api.SearchRepository
import app.api.UserRepository

import config.ConfigStore

import app.upload.BaseViewModel

import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.Section

class HomeViewModel(
    private val searchRepository: SearchRepository,
    userStorage: ConfigStore,
    userRepository: UserRepository,
    documentRepository: DocumentRepository
) : BaseViewModel() {

    private val _sections = MutableLiveData<ResponseWrapper<Section>>()
    /**
     * This is a read-only view of _sections, so only this class can push values into it.
     */
    val sections: LiveData<ResponseWrapper<Section>>
        get() = _sections

    /**
     * The section is selected by sectionId, and sectionType may be null. All three values are
     * passed unchanged to the repository.
     */
    fun getSection(sectionId: String, sectionType: String?, page: Int) {
        request(_sections) {
            searchRepository.getHomepageSection(
                sectionId,
                sectionType,
                page
            )
        }
    }

}
