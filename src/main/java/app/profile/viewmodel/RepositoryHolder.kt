package app.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.DocumentRepository
import app.api.UserRepository
import app.upload.BaseViewModel
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import com.talberex.user.views.UserListActivity.ListType
import kotlinx.coroutines.launch

/**
 * The user list screen's model: the followers of a user or the likers of a document, page by page
 * (each page continues after the last user loaded), and follow / unfollow from the list.
 */
class RepositoryHolder(
    private val userRepository: UserRepository,
    private val documentRepository: DocumentRepository
) : BaseViewModel() {

    private val users = MutableLiveData<ResponseWrapper<List<User>>>()
    private var itemId = ""
    private var lastId = ""

    fun isLoggedIn(): Boolean = userRepository.isLoggedIn()

    /** The list of the user or document [id]; [loadUsers] fills it. */
    fun getFollowers(id: String): LiveData<ResponseWrapper<List<User>>> {
        itemId = id
        return users
    }

    /** Page 0 starts from the beginning; later pages continue after the last user loaded. */
    fun loadUsers(type: ListType, page: Int = 0) {
        if (page == 0) lastId = ""
        request(users, { result -> result?.lastOrNull()?.id?.let { lastId = it } }) {
            when (type) {
                ListType.FOLLOWERS -> userRepository.getFollowers(itemId, lastId, null)
                ListType.DOCUMENT_LIKES -> documentRepository.getLikes(itemId, lastId, null)
            }
        }
    }

    fun follow(id: String) {
        launch { network { userRepository.followUser(id) } }
    }

    fun unfollow(id: String) {
        launch { network { userRepository.unfollowUser(id) } }
    }
}
