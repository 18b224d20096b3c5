/*
 * Returns the player's current position, read straight from PlayerController each time it is
 * invoked.
 */
package document.viewmodels

import app.support.PlayerController
import kotlinx.coroutines.CoroutineScope

internal class SendPlayerProgressPositionCoroutine : suspend (CoroutineScope) -> Long? {
    override suspend fun invoke(scope: CoroutineScope): Long? {
        return PlayerController.position
    }
}
