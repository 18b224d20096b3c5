/*
 * Loads every section of a homepage tab into LiveData and records document views. loadSections
 * hands _sections to the inherited request helper. setDocumentViewed launches a coroutine that
 * reports a view through documentRepository.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.api.DocumentRepository
import app.api.SearchRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.upload.BaseViewModel

import com.talberex.common.models.Document
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.Section

class TemplateViewModel(
    private val searchRepository: SearchRepository,
    private val documentRepository: DocumentRepository
) : BaseViewModel() {

    private val _sections = MutableLiveData<ResponseWrapper<List<Section>>>()
    val sections: LiveData<ResponseWrapper<List<Section>>>
        get() = _sections

    /**
     * The whole section list for the tab comes back in one response, with no page parameter.
     */
    fun loadSections(tab: String) {
        request(_sections) {
            searchRepository.getHomepageSections(
                tab
            )
        }
    }

    /**
     * Returns the launched Job so callers can wait on it or cancel it. Calling launch with no
     * receiver means this ViewModel itself acts as the CoroutineScope.
     */
    fun setDocumentViewed(document: Document) : Job {
        return launch {
            network { documentRepository.addView(document.id) }
        }
    }

}
