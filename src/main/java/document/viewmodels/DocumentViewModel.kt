/*
 * Holds the state of one document screen and relays user actions on it to the document, search,
 * comment and user repositories. A document id set by showDocument, loadDocument, setDocument or
 * addView is reused by most later calls, and documentLiveData carries the shown document. Like,
 * vote and follow actions first write an edited copy of the current document into that LiveData,
 * then pass the repository call to request or a launched block. sendPlayerProgress runs one
 * repeating job, held in progressJob, that reports playback time until no position is returned or
 * stopProgressTracking cancels it.
 */
package document.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.DocumentRepository
import app.api.SearchRepository
import app.api.UserRepository
import app.upload.BaseViewModel
import com.talberex.common.models.Document
import com.talberex.common.models.Feedback
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.SearchResult
import com.talberex.common.network.CommentsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import config.ConfigStore
import timber.log.Timber

class DocumentViewModel(private val searchRepository: SearchRepository,
                        private val userStorage: ConfigStore,
                        internal val documentRepository: DocumentRepository,
                        internal val userRepository: UserRepository,
                        private val commentsRepository: CommentsRepository) : BaseViewModel() {

    /**
     * Lateinit, so any method that reads it before one of the setters has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var documentId: String
    private val searchResults = MutableLiveData<ResponseWrapper<SearchResult>>()
    private val documentLiveData = MutableLiveData<ResponseWrapper<Document>>()

    var suggestions: MutableList<Document> = ArrayList()
        private set

    var currentDocument: Document? = null
        private set

    var canRefresh = true
    var voted = false
        private set

    var sourceId: String? = null
    var locale: String? = null

    private var progressJob: Job? = null

    suspend fun getDocument(id: String): ResponseWrapper<Document> = network {
        documentRepository.getDocument(id, searchId = locale)
    }

    /**
     * A refresh starts only when nothing is stored yet or the stored wrapper has a null result, so
     * repeated observers do not trigger a new search each time.
     */
    fun getSearchResults() : LiveData<ResponseWrapper<SearchResult>> {
        if (searchResults.value == null || searchResults.value?.result == null) {
            refreshSuggestions()
        }
        return searchResults
    }

    /**
     * Called with null, this only returns the LiveData and leaves both the id and the value
     * untouched.
     */
    fun showDocument(document: Document? = null): LiveData<ResponseWrapper<Document>> {
        if (document != null) {
            documentId = document.id
            documentLiveData.value = ResponseWrapper(document)
        }

        return documentLiveData
    }

    /**
     * Setting the value first lets observers show the passed document at once, before the
     * repository fetch through request completes.
     */
    fun loadDocument(id: String, document: Document? = null) {
        this.documentId = id

        // UI changes directly
        if (document != null) {
            documentLiveData.value = ResponseWrapper(document)
        }

        request(documentLiveData) {
                documentRepository.getDocument(documentId, locale)
        }
    }

    /**
     * Relies on documentId already being set, because the related search is keyed by it.
     */
    fun refreshSuggestions(originDocument: String? = null, number: Int = 20, ) {
        request(searchResults) {
                    searchRepository.searchRelated(documentId, originDocument, number)
        }
    }

    /**
     * The copy marks the user as followed before SubscribeCoroutine runs; with no loaded document
     * nothing happens.
     */
    fun followUser() {
        documentLiveData.value?.result?.let { current ->
            documentLiveData.value = ResponseWrapper(current.copy(
                    user = current.user.copy(follow = true)
            ))

            launch(block = SubscribeCoroutine(current, this))
        }
    }

    fun unfollowUser() {
        documentLiveData.value?.result?.let { current ->
            documentLiveData.value = ResponseWrapper(current.copy(
                    user = current.user.copy(follow = false)
            ))

            launch(block = UnsubscribeCoroutine(current, this))
        }
    }

    /**
     * The return inside let is non-local, so a null description leaves the whole method without
     * launching anything.
     */
    fun translateDescription(locale: String, function: (String?) -> Unit) {
        documentLiveData.value?.result?.let { current ->
            if (current.description == null) return
            launch(block = TranslateDescriptionCoroutine(current, this, locale, function))
        }
    }

    fun translateTitle(locale: String, function: (String?) -> Unit) {
        documentLiveData.value?.result?.let { current ->
            if (current.title == null) return
            launch(block = TranslateTitleCoroutine(current, this, locale, function))
        }
    }

    /**
     * The count is raised locally before the server call, e.g. numberLikes 4 is shown as 5 with
     * like set to true.
     */
    fun addLike() {
        documentLiveData.value?.result?.let { current ->
            documentLiveData.value = ResponseWrapper(
                    documentLiveData.value?.result?.copy(like = true, numberLikes = current.numberLikes + 1))
        }

        request(documentLiveData) {
                    documentRepository.addLike(documentId)
        }
    }

    fun dislike() {
        documentLiveData.value?.result?.let { current  ->
            documentLiveData.value = ResponseWrapper(
                    documentLiveData.value?.result?.copy(like = false, numberLikes = current.numberLikes - 1))
        }

        request(documentLiveData) {
                    documentRepository.removeLike(documentId)
        }
    }

    fun addLikeForComment(commentId: String): Job = viewModelScope.launch {
        network {
            commentsRepository.likeComment(commentId)
        }
    }

    fun dislikeComment(commentId: String): Job = viewModelScope.launch {
        network {
            commentsRepository.likeComment(commentId)
        }
    }

    fun addShare() {
        request(documentLiveData) {
                    documentRepository.addShare(documentId)
        }
    }

    /**
     * The launched block assigns documentId on Dispatchers.Default and waits 1000 ms before
     * reporting the view for the given id.
     */
    fun addView(id: String) {
        launch(Dispatchers.Default) {
            documentId = id

            delay(1000)

            network {
                documentRepository.addView(id)
            }
        }
    }

    val userId: String?
        get() = userStorage.getUserId()

    fun setDocument(new: Document) {
        documentId = new.id
        currentDocument = new
    }

    /**
     * Clearing the field lets the next sendPlayerProgress call start a new job instead of finding
     * the old reference.
     */
    fun stopProgressTracking() {
        progressJob?.cancel()
        progressJob = null
    }

    fun sendPlayerProgress() {
        // Keeps a single reporting loop: a call while the job is still active returns without
        // launching a second one.
        if (progressJob != null && progressJob!!.isActive) return

        // Reports the player position every 5 seconds until no position is available
        progressJob = launch(Dispatchers.IO) {

            if (!this.isActive) return@launch

            delay(5000)

            // The position is read on the main dispatcher, while the network work stays on IO.
            var position = withContext(Dispatchers.Main, SendPlayerProgressPositionCoroutine())

            while (position != null) {
                // Dividing by 1000 with an Int position drops the remainder, e.g. 65400 becomes
                // 65.
                val toSend = position / 1000
                Timber.tag("Document").d("Send position $toSend to API")

                // postValue is used because this runs on an IO thread, where assigning
                // LiveData.value directly throws.
                documentLiveData.postValue(network {
                    documentRepository.addTime(id = documentId, time = (toSend.toLong()))
                })

                if (!this.isActive) return@launch

                delay(5000)

                position = withContext(Dispatchers.Main, SendPlayerProgressPositionCoroutine())
            }

            // Reached once a null position ends the loop, cancelling the job's own scope.
            cancel()
        }
    }

    /**
     * A null numberVotes counts as 0, so the first vote shows 1.
     */
    fun addVote() {
        documentLiveData.value?.result?.let { current  ->
            val votes = current.numberVotes ?: 0

            documentLiveData.value = ResponseWrapper(
                    documentLiveData.value?.result?.copy(numberVotes = votes + 1, vote = true))
        }

        voted = true

        request(documentLiveData) {
                    documentRepository.addVote(documentId)
        }
    }

    /**
     * Starting from a null count, 0 - 1 shows -1 until the repository response replaces the value.
     */
    fun removeVote() {
        documentLiveData.value?.result?.let { current  ->
            val votes = current.numberVotes ?: 0

            documentLiveData.value = ResponseWrapper(
                    documentLiveData.value?.result?.copy(numberVotes = votes - 1, vote = false))
        }

        voted = true

        request(documentLiveData) {
                    documentRepository.removeVote(documentId)
        }
    }

    /**
     * No report is launched when no document is loaded.
     */
    fun sendFeedback(feedback: Feedback, message: String?) {
        documentLiveData.value?.result?.let { current  ->
            launch(block = SendReportCoroutine(current, this, feedback, message))
        }
    }

}
