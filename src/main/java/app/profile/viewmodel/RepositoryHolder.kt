package app.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.DocumentRepository
import app.api.UserRepository
import app.upload.BaseViewModel
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import com.talberex.user.views.UserListActivity
import kotlinx.coroutines.launch

/**
 * The people of a user list: the followers of a user, or the people who liked a document. The id
 * comes with getFollowers; each loadUsers call loads the page after lastId.
 */
class RepositoryHolder(
    private val userRepository: UserRepository,
    private val documentRepository: DocumentRepository
) : BaseViewModel() {

    private val users = MutableLiveData<ResponseWrapper<List<User>>>()
    private var itemId: String = ""

    fun isLoggedIn() = userRepository.isLoggedIn()

    fun follow(userId: String) {
        launch { network { userRepository.followUser(userId) } }
    }

    fun unfollow(userId: String) {
        launch { network { userRepository.unfollowUser(userId) } }
    }

    fun getFollowers(id: String): LiveData<ResponseWrapper<List<User>>> {
        itemId = id
        return users
    }

    fun loadUsers(type: UserListActivity.ListType, lastId: String = "") {
        request(users) {
            when (type) {
                UserListActivity.ListType.FOLLOWERS -> userRepository.getFollowers(itemId, lastId, PAGE_SIZE)
                UserListActivity.ListType.DOCUMENT_LIKES -> documentRepository.getLikes(itemId, lastId, PAGE_SIZE)
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
