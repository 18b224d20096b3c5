package com.talberex.document.views

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits three seconds on Huawei devices before the next document is loaded.
 */
internal class HuaweiLoadDelayCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (Build.MANUFACTURER.startsWith("Huawei", ignoreCase = true)) delay(3000L)
    }
}
