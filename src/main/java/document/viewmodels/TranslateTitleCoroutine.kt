/*
 * Translates a document's title into the requested language and hands the text, or null on an
 * unsuccessful response, to a callback; failures are logged.
 */
package document.viewmodels

import com.talberex.common.models.Document
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class TranslateTitleCoroutine(
    private val document: Document,
    private val viewModel: DocumentViewModel,
    private val language: String,
    private val onTranslated: (String?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = viewModel.network {
                // Requires a non-null title; the !! throws otherwise.
                viewModel.documentRepository.translate(document.title!!, language)
            }
            // An unsuccessful response hands null to the callback
            onTranslated(if (response.isSuccessful) response.get().result else null)
        } catch (e: Exception) {
            // If the request throws, the callback is skipped and the error is only logged.
            Timber.tag("DocumentTitle").e(e, "Translation failed")
        }
    }
}
