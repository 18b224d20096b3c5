/*
 * Backs a screen for one document list: loadList stores the list id and publishes the fetched
 * document through documentResult, which refreshList also feeds, while the follow, cover and order
 * calls reuse that stored id and report success to callbacks.
 */
package document.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ConfigurationRepository
import app.api.DocumentRepository
import app.api.PostModel
import app.api.UserRepository
import app.upload.BaseViewModel
import com.talberex.common.models.Category
import com.talberex.common.models.Document
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListViewModel(
    private val documentRepository: DocumentRepository,
    private val userRepository: UserRepository,
    private val configurationRepository: ConfigurationRepository
) : BaseViewModel() {

    /**
     * Set only by loadList; reading it first, as followList, refreshList or the update methods do,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listId: String

    /**
     * loadList and refreshList both publish into this one stream.
     */
    private val _documentResult = MutableLiveData<ResponseWrapper<Document>>()
    val documentResult: LiveData<ResponseWrapper<Document>>
        get() = _documentResult


    /**
     * The repository result is discarded, so callers get no success or failure signal.
     */
    fun deleteDocument(id: String) {
        launch {
            network {
                documentRepository.deleteDocument(id)
            }
        }
    }

    /**
     * Dispatchers.Main means function runs on the main thread; it receives true only when the
     * wrapper's error is null.
     */
    fun followList(follow: Boolean, function: (Boolean) -> Unit) {
        launch(Dispatchers.Main) {
            val result = network { documentRepository.follow(listId, follow) }
            function(result.error == null)
        }
    }

    fun loadCategories(callback: (List<Category>) -> Unit) {
        callback(configurationRepository.getConfiguration().categories)
    }

    fun getUserId(): String? {
        return userRepository.getUserId()
    }

    /**
     * The id must be stored before request, because the block reads listId rather than documentId.
     */
    fun loadList(documentId: String) {
        this.listId = documentId
        request(_documentResult) {
            documentRepository.getDocument(listId)
        }
    }

    fun refreshList(cursor: String? = null, limit: Int = 20) {
        request(_documentResult) {
            documentRepository.listDocuments(listId, cursor, limit)
        }
    }

    /**
     * The callback gets the whole wrapper, errors included, not a Boolean.
     */
    fun saveDocument(
        document: Document,
        postModel: PostModel,
        callback: (ResponseWrapper<Document>) -> Unit
    ) {
        launch {
            val result = network { documentRepository.searchDocuments(document.id, postModel) }
            callback(result)
        }
    }

    fun updateListCover(coverDocumentId: String, function: (success:Boolean) -> Unit) {
        launch(Dispatchers.Main) {
            val result =
                network { documentRepository.changeListCover(listId, coverDocumentId) }
            function(result.error == null)
        }
    }

    /**
     * ids goes to the repository as one string; success is reported as in followList.
     */
    fun updateListOrder(ids: String, function: (success:Boolean) -> Unit) {
        launch(Dispatchers.Main) {
            val result = network { documentRepository.documentsOrder(listId, ids) }
            function(result.error == null)
        }
    }
}
