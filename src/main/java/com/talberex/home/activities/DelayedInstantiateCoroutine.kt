/*
 * A coroutine block that only suspends for 1000 ms and then returns, doing nothing else.
 */
package com.talberex.home.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedInstantiateCoroutine : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000L)
    }
}
