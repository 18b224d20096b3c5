package com.talberex.document.views

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Short pause before the document is refreshed.
 */
internal class RefreshDocumentDelayCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(200L)
    }
}
