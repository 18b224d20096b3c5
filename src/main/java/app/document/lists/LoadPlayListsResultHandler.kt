/*
 * Run as a suspend block given a coroutine scope, which it ignores, this reads the SearchResult
 * set in the shared reference and passes its results to the loader's userListView.
 */
package app.document.lists

import com.talberex.common.models.SearchResult
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

// Hands the loaded lists over to the view
internal class LoadPlayListsResultHandler(private val result: AtomicReference<SearchResult?>, private val playListLoader: PlayListLoader) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        playListLoader.userListView.showListResults(result.get()!!.results)
    }
}
