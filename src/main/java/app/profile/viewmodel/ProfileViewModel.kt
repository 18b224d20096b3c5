/*
 * Holds the state behind a profile screen: the profile user, that user's media and list search
 * results, and documents from userRepository.getDocuments, each published to LiveData through the
 * base class's request helper. The profile user must be loaded into userLiveData first, because
 * media and list refreshes read the user id from it and do nothing without it. currentTab decides
 * which feed refreshCurrentTab reloads, while the three item lists are filled elsewhere and only
 * pruned here. Follow, unfollow and profile edits run in launched coroutines wrapped in network.
 */
package app.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.SearchRepository
import app.api.UserRepository
import app.support.UserSession
import app.upload.BaseViewModel
import com.talberex.common.models.Document
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.SearchResult
import com.talberex.common.models.User
import com.talberex.user.views.ProfileFragment
import kotlinx.coroutines.launch

class ProfileViewModel(
        private val searchRepository: SearchRepository,
        private val userRepository: UserRepository
) : BaseViewModel() {

    val userLiveData = MutableLiveData<ResponseWrapper<User>>()
    val mediasResults = MutableLiveData<ResponseWrapper<SearchResult>>()
    val listsResults = MutableLiveData<ResponseWrapper<SearchResult>>()

    val libraryDocuments = MutableLiveData<ResponseWrapper<List<Document>>>()


    val mediaItems = mutableListOf<ListItem>()
    val listItems = mutableListOf<ListItem>()
    val libraryItems = mutableListOf<ListItem>()

    var targetUserId: String? = null
    var currentTab = ProfileFragment.Tab.MEDIAS
    var isLoaded: Boolean = false
    var query: String? = null

    val currentUserId get() = UserSession.getCurrentUser()?.id

    fun isUserLoggedIn() = userRepository.isLoggedIn()

    /**
     * If the user is logged in but both the session user id and targetUserId are null, the ids
     * compare equal and this is also true.
     */
    val isCurrentUser : Boolean get() {
        return isUserLoggedIn() && currentUserId == targetUserId
    }

    /** Refresh medias, lists and library when the loaded results are empty. */
    fun refreshIfEmpty() {
        // Reloads only when media, list and library results are all null or empty; if any one
        // holds items, nothing is refreshed.
        if (mediasResults.value?.result?.results.isNullOrEmpty()) {
            if (listsResults.value?.result?.results.isNullOrEmpty()) {
                if (libraryDocuments.value?.result.isNullOrEmpty()) {
                    refreshMedias()
                    refreshLists()
                    refreshLibraries()
                }
            }
        }
    }

    /**
     * searchQuery is passed on as the lastId cursor for medias and lists; the library branch
     * ignores it.
     */
    fun refreshCurrentTab(searchQuery: String?) {
        when (currentTab){
            ProfileFragment.Tab.MEDIAS -> refreshMedias(searchQuery)
            ProfileFragment.Tab.LIST -> refreshLists(searchQuery)
            ProfileFragment.Tab.LIBRARY -> refreshLibraries()
        }
    }

    fun refreshUser(userId: String) {
        request(userLiveData) {
            userRepository.getUser(userId)
        }
    }

    /** Refresh the medias of the user */
    private fun refreshMedias(searchQuery: String? = null, nbItems: Int = 20) {
        // A null query clears the media results before loading; a non-null cursor keeps them while
        // the next page loads. Lists are never cleared this way.
        if (searchQuery == null) {
            mediasResults.value = null
        }
        // With no user loaded, no request is made, so media results stay null after a fresh
        // refresh.
        userLiveData.value?.result?.let { user ->
            request(mediasResults) {
                // A null query becomes an empty lastId, and take defaults to 20 items.
                searchRepository.searchByUser(user.id,
                        "PHOTO,VIDEO,ARTICLE",
                        lastId = searchQuery ?: "",
                        take = nbItems)
            }
        }
    }

    /** Refresh the list of the user */
    private fun refreshLists(searchQuery: String? = null, nbItems: Int = 20) {
        userLiveData.value?.result?.let { user ->
            request(listsResults) {
                searchRepository.searchByUser(user.id,
                        "LIST",
                        lastId = searchQuery ?: "",
                        take = nbItems)
            }
        }
    }

    /** Refresh the user's library */
    private fun refreshLibraries() {
        request(libraryDocuments) {
            userRepository.getDocuments()
        }
    }

    fun removeDocument(document: Document) {
        // Only the first matching item in each list is removed, so duplicates of the same document
        // id remain; no LiveData is updated.
        val mediaItemIndex = mediaItems.indexOfFirst { it is ListItem.DocumentItem && it.document.id == document.id }
        val listItemIndex = listItems.indexOfFirst { it is ListItem.DocumentItem && it.document.id == document.id }
        val libraryItemIndex = libraryItems.indexOfFirst { it is ListItem.DocumentItem && it.document.id == document.id }

        if (mediaItemIndex > -1) {
            mediaItems.removeAt(mediaItemIndex)
        }

        if (listItemIndex > -1) {
            listItems.removeAt(listItemIndex)
        }

        if (libraryItemIndex > -1) {
            libraryItems.removeAt(libraryItemIndex)
        }
    }

    fun unfollow(userId: String) {
        launch {
            network {
                userRepository.unfollowUser(userId)
            }
        }
    }

    fun follow(userId: String) {
        launch {
            network {
                userRepository.followUser(userId)
            }
        }
    }

    fun editProfile(user: User, callback: (user: User?) -> Unit) {
        launch {
            val response = network {
                userRepository.updateProfile(user)
            }
            // userLiveData is not updated here, so callers must use the callback value, which is
            // null on failure.
            if (response.isSuccessful) {
                callback(response.get())
            } else {
                callback(null)
            }
        }
    }


    fun hasNotifications() : Boolean {
        // A missing user or count counts as 0, so 3 notifications gives true and 0 gives false.
        return (userLiveData.value?.result?.nbNotifications ?: 0) > 0
    }
}
