/*
 * Base ViewModel whose coroutines run on Main under a SupervisorJob that is cancelled in
 * onCleared. network runs a block on IO and turns both its result and its failures into a
 * ResponseWrapper. request launches network, posts the wrapper to LiveData, then passes the result
 * to an optional callback.
 */
package app.upload

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonParseException
import com.talberex.common.models.NetworkError
import com.talberex.common.models.ResponseWrapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), CoroutineScope {

    private val scope = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + scope

    override fun onCleared() {
        super.onCleared()
        // This cancels the whole job, not just its children, so coroutines launched after clearing
        // are cancelled straight away.
        scope.cancel()
    }

    /**
     * Every failure except cancellation, including non-HTTP ones, is turned into a ResponseWrapper with a
     * NetworkError, so callers never see an exception.
     */
    suspend fun <T : Any> network(block: suspend CoroutineScope.() -> T): ResponseWrapper<T> = try {
        val result = withContext(Dispatchers.IO, block)
        // A block returning false counts as a failed request
        if (result is Boolean && !result) {
            ResponseWrapper(null, NetworkError(IllegalArgumentException(), 0))
        } else {
            ResponseWrapper(result)
        }
    } catch (e: HttpException) {
        val errorCode = e.code()
        // The error body is read as a string when the response has one; otherwise the message is
        // null.
        val errorMessage = e.response()?.errorBody()?.string()
        ResponseWrapper(null, NetworkError(e, errorCode, errorMessage))
    } catch (e: IOException) {
        Timber.tag("NetworkError").e(e)
        ResponseWrapper(null, NetworkError(e, 0))
    } catch (e: JsonParseException) {
        Timber.tag("NetworkError").e(e)
        ResponseWrapper(null, NetworkError(e, 0))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.tag("NetworkError").e(e)
        ResponseWrapper(null, NetworkError(e, 0))
    }

    fun <T : Any> request(
        liveData: MutableLiveData<ResponseWrapper<T>>,
        onSuccess: ((T?) -> Unit)? = null,
        block: suspend CoroutineScope.() -> T
    ): Job = launch {
        val wrappedResponse: ResponseWrapper<T> = network(block)
        val resultValue: T? = wrappedResponse.result
        // The value is set on Main because launch uses this scope's context, and observers are
        // updated before onSuccess. onSuccess runs on every completion and gets null when the
        // request failed.
        liveData.value = wrappedResponse
        onSuccess?.let { it(resultValue) }
    }
}
