package com.talberex.document.views

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Short pause once the player reports that it is ready.
 */
internal class PlayerReadyDelayCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
    }
}
