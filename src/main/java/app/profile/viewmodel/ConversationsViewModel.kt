/*
 * Backs a messaging screen by loading conversations, messages and user search results from the
 * repository into three LiveData streams, and by sending, editing, marking read or deleting
 * messages in launched coroutines. Messages are scoped to the id stored by openConversation, so
 * that call must come before loadMessages. Send and edit report their outcome through callbacks
 * instead of LiveData.
 */
package app.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.UserRepository
import app.support.UserSession
import app.upload.BaseViewModel
import com.talberex.common.models.Conversation
import com.talberex.common.models.Message
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConversationsViewModel(private val userRepository: UserRepository) : BaseViewModel() {
    private val conversations = MutableLiveData<ResponseWrapper<List<Conversation>>>()
    private val messages = MutableLiveData<ResponseWrapper<List<Message>>>()
    private val users = MutableLiveData<ResponseWrapper<List<User>>>()
    /**
     * Set only by openConversation; reading it in loadMessages before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var conversationId: String

    /**
     * Keeps the Job returned by the latest user search so that a newer query can cancel it.
     */
    private var activeSearchJob: Job? = null

    fun getConversations(): LiveData<ResponseWrapper<List<Conversation>>> = conversations

    /**
     * A null userId is sent as an empty string, and page defaults to 20.
     */
    fun loadConversations(userId: String? = null, page: Int = 20) {
        request(conversations) {
            userRepository.getConversations(userId ?: "", page)
        }
    }

    fun openConversation(id: String): LiveData<ResponseWrapper<List<Message>>> {
        conversationId = id
        return messages
    }

    fun loadMessages(messageId: String? = null, page: Int = 20) {
        request(messages) {
            userRepository.getMessages(conversationId, messageId ?: "", page)
        }
    }

    fun getUsers(): LiveData<ResponseWrapper<List<User>>> = users

    fun loadUsers(query: String, userId: String? = null, page: Int = 20) {
        // Cancelling first leaves only the newest query running: typing "a" then "ab" drops the
        // "a" search.
        activeSearchJob?.cancel()
        activeSearchJob = request(users) {
            userRepository.searchUsers(query, userId ?: "", page)
        }
    }

    fun sendMessage(userId: String, message: String, callback: (Message?) -> Unit) {
        launch {
            val wrapper = network {
                userRepository.sendMessage(userId, message)
            }

            // On success the callback gets the first returned message, or null if that list is
            // empty. On failure it gets null.
            if (wrapper.isSuccessful)
                callback(wrapper.get().firstOrNull())
            else
                callback(null)
        }
    }

    fun viewMessage(id: String, messageId: String) {
        launch {
            network {
                userRepository.markMessageAsRead(id, messageId)
            }
        }
    }

    fun deleteMessage(id: String, messageId: String) {
        launch { network { userRepository.deleteMessage(id, messageId) } }
    }

    fun editMessage(userId: String, message: Message, function: (Message?) -> Unit) {
        launch {
            val wrapper = network {
                userRepository.updateMessage(userId, message)
            }

            if (wrapper.isSuccessful)
                function(wrapper.get())
            else
                function(null)
        }
    }

    /**
     * Empty string when UserSession has no current user.
     */
    val currentUserId get() = UserSession.getCurrentUser()?.id ?: ""
}
