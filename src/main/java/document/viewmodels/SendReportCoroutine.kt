/*
 * Reports a document through the view model's document repository, running the request inside the
 * view model's network wrapper.
 */
package document.viewmodels

import com.talberex.common.models.Document
import com.talberex.common.models.Feedback
import kotlinx.coroutines.CoroutineScope

internal class SendReportCoroutine(
    private val document: Document,
    private val viewModel: DocumentViewModel,
    private val feedback: Feedback?,
    private val message: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.network {
            // Nullable feedback and message are passed through unchanged.
            viewModel.documentRepository.reportDocument(document.id, feedback, message)
        }
    }
}
