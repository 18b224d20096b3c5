/*
 * Unfollows the author of the given document through the user repository, with the call run inside
 * the view model's network helper.
 */
package document.viewmodels

import com.talberex.common.models.Document
import kotlinx.coroutines.CoroutineScope

internal class UnsubscribeCoroutine(
    private val document: Document,
    private val viewModel: DocumentViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.network {
            viewModel.userRepository.unfollowUser(document.user.id)
        }
    }
}
