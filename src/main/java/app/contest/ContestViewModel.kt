/*
 * Loads one contest document and three ranked lists of its entries (winners, recent and popular)
 * into separate LiveData that the screen observes. fetchContest must succeed before any list
 * fetch, because each list fetch reads contest.id. Each list fetch adds one to requestedCount, and
 * its completion lambda adds one to completedCount. allLoaded turns true once the two counts meet.
 * addView sends a view count after a short delay.
 */
package app.contest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.DocumentRepository
import app.api.UserRepository
import app.upload.BaseViewModel
import kotlinx.coroutines.Dispatchers
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContestViewModel(private val documentRepository: DocumentRepository, private val userRepository: UserRepository) :
    BaseViewModel() {

    lateinit var contest: Document
    private val submissions = MutableLiveData<ResponseWrapper<Document>>()
    private val top = MutableLiveData<ResponseWrapper<Document>>()
    private val podium = MutableLiveData<ResponseWrapper<Document>>()
    private val allLoaded = MutableLiveData<Boolean>()

    /**
     * Neither counter is ever reset. For example, after fetchPodium and fetchTop, requestedCount
     * is 2, and allLoaded is set on the second completion.
     */
    private var completedCount: Int = 0
    private var requestedCount: Int = 0

    // Signals allLoaded once every started fetch has finished.
    private fun notifyRequestCompleted() {
        completedCount++
        if (completedCount >= requestedCount) {
            // The check uses >= rather than ==, so completions that arrive after the count is
            // reached still set the value.
            allLoaded.value = true
        }
    }

    fun getPodium(): LiveData<ResponseWrapper<Document>> = podium

    fun getSubmissions(): LiveData<ResponseWrapper<Document>> = submissions

    fun getTop(): LiveData<ResponseWrapper<Document>> = top

    fun getAllLoaded(): LiveData<Boolean> = allLoaded

    fun addView(id: String) {
        launch(Dispatchers.Default) {
            // The view is sent one second later. If the scope is cancelled during the wait,
            // nothing is sent.
            delay(1000)
            network {
                documentRepository.addView(id)
            }
        }
    }

    /**
     * The Job is returned so the caller can cancel the load or wait for it.
     */
    fun fetchContest(contestId: String, function: (success: Boolean) -> Unit): Job {
        return launch {
            val response = network {
                documentRepository.getDocument(contestId)
            }
            // A successful response for a document that is not a contest reports false and leaves
            // contest unset.
            if (response.isSuccessful && response.get().documentType == DocumentType.CONTEST) {
                contest = response.get()
                function(true)
            } else {
                function(false)
            }
        }
    }

    fun fetchPodium(count: Int = 20, category: String? = null) {
        // The request is counted before it starts, so its completion is compared against a total
        // that already includes it.
        requestedCount++
        request(podium, {
            notifyRequestCompleted()
        }) {
            // Reading contest before fetchContest has set it throws, because the property is
            // lateinit.
            documentRepository.getWinners(contest.id, count, category)
        }
    }

    fun loadSubmissions(count: Int = 30, cursor: String? = null) {
        requestedCount++
        request(submissions, {
            notifyRequestCompleted()
        }) {
            documentRepository.getRecent(contest.id, count, cursor)
        }
    }

    fun fetchTop(count: Int = 50, category: String? = null) {
        requestedCount++
        request(top, {
            notifyRequestCompleted()
        }) {
            documentRepository.getPopular(contest.id, count, category)
        }
    }

    val currentUserId get() = userRepository.getUserId()

    /**
     * This lets callers check whether contest is set before calling the fetch methods.
     */
    fun hasContest(): Boolean = ::contest.isInitialized

    fun isSignedIn() = userRepository.isLoggedIn()
}
