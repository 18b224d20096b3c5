package app.support

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.talberex.common.models.ResponseWrapper

fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, Observer {
        if (it != null) {
            observer.invoke(it)
        }
    })
}

/**
 * Observes a wrapped response: each delivered wrapper, successful or not, goes to onResult.
 */
fun <T : Any> observeResponse(
    liveData: LiveData<ResponseWrapper<T>>,
    owner: LifecycleOwner,
    onResult: (ResponseWrapper<T>) -> Unit
) {
    liveData.observeNonNull(owner, onResult)
}
