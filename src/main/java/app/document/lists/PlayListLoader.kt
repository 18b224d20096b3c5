package app.document.lists

import app.support.UserSession
import com.talberex.common.models.SearchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

// Loads one page of the signed-in user's lists, then hands them to the view on the main thread
internal class PlayListLoader(val userListView: UserListView, private val cursor: String?, private val limit: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = AtomicReference<SearchResult?>()
        try {
            result.set(userListView.searchRepository.searchByUser(UserSession.currentUser?.id ?: "", "LIST", cursor ?: "", limit))
            withContext(Dispatchers.Main, LoadPlayListsResultHandler(result, this))
        } catch (e: Exception) {
            Timber.tag("UserList").e(e)
        }
    }
}
