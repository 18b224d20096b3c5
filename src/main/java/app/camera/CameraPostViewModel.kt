/*
 * Holds the document being posted from the camera and makes repository calls for it inside
 * coroutines started with launch. Deleting and saving act on the document field, so it must be set
 * first; while it is null, both calls do nothing.
 */
package app.camera

import app.api.ConfigurationRepository
import app.api.DocumentRepository
import app.api.PostModel
import config.ConfigStore
import app.upload.BaseViewModel
import com.talberex.common.models.Category
import com.talberex.common.models.Document
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.launch

class CameraPostViewModel(
    private val documentRepository: DocumentRepository,
    private val configurationRepository: ConfigurationRepository,
    userStorage: ConfigStore,
) : BaseViewModel() {

    var document: Document? = null

    fun addDocumentToContest(document: Document, contest: Document) {
        launch {
            documentRepository.addDocumentToList(contest.id, document.id)
        }
    }

    fun deleteDocument() {
        document?.id?.let {
            launch {
                network { documentRepository.deleteDocument(it) }
            }
        }
    }

    /**
     * Reads the categories and invokes the callback directly on the calling thread, without
     * launching a coroutine.
     */
    fun loadCategories(callback: (List<Category>) -> Unit) {
        callback(configurationRepository.getConfiguration().categories)
    }

    /**
     * The search call and the list update run in separate coroutines, so their order is not fixed;
     * the callback receives only the first call's result.
     */
    fun saveDocument(postModel: PostModel, callback: (ResponseWrapper<Document>) -> Unit) {
        document?.let { doc ->
            launch {
                val result = network {
                    documentRepository.searchDocuments(doc.id, postModel)
                }
                callback(result)
            }

            // With no lists selected, the list update is skipped.
            if (postModel.lists.isNotEmpty()) {
                launch {
                    network {
                        // The list ids are sent as one comma-separated value
                        val listIds = postModel.lists.map { it.id }.joinToString(",")
                        documentRepository.addDocumentToList(listIds, doc.id)
                    }
                }
            }
        }
    }
}
