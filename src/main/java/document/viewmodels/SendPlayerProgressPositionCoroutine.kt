package document.viewmodels

import app.support.PlayerController
import kotlinx.coroutines.CoroutineScope

internal class SendPlayerProgressPositionCoroutine : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? {
        return PlayerController.position
    }
}
