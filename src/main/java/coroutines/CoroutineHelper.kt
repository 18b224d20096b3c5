@file:JvmName("CoroutineHelper")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs the block in the current thread with the completion's thread context
 * and resumes the completion directly unless the block suspends.
 */
@Suppress("UNCHECKED_CAST")
public fun <R, T> startCoroutine(
        block: suspend (R) -> T,
        receiver: R,
        completion: Continuation<T>
) {
    // Lets debug probes wrap the completion; all resumes go through the returned continuation.
    val realCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The completion's thread context is installed only for the synchronous part and restored
        // even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, realCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw goes to the completion instead of the caller; return prevents a
        // second resume.
        realCompletion.resumeWithException(e)
        return
    }
    // On suspension the block resumes the completion itself later.
    if (value !== COROUTINE_SUSPENDED) {
        realCompletion.resume(value as T)
    }
}

/**
 * Runs the block in the current thread on the scope coroutine and returns its
 * result, or COROUTINE_SUSPENDED when it has to wait.
 */
internal fun <T, R> ScopeCoroutine<T>.runUndispatched(
        receiver: R, block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw is completed like any other result.
        CompletedExceptionally(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = makeCompletingOnce(result)
        // Children are still running, so the final result arrives later, as if suspended.
        if (state !== COMPLETING_WAITING_CHILDREN) {
            if (state is CompletedExceptionally) {
                // The stack trace is recovered against the scope's continuation before rethrowing.
                throw recoverStackTrace(state.cause, uCont)
            }
            return state.unboxState()
        }
    }
    return COROUTINE_SUSPENDED
}
