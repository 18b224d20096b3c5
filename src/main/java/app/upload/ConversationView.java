/*
 * Lets a lifecycle-owning screen receive ResponseWrapper results. observe registers a LiveData
 * observer owned by the view itself, and each emitted wrapper is sent to onSuccess or onError. The
 * static helper holds the logic, so the default method only delegates.
 */
package app.upload;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.talberex.common.models.NetworkError;
import com.talberex.common.models.ResponseWrapper;

import kotlin.jvm.internal.Intrinsics;

import tracing.Tracing;

public interface ConversationView<T> extends LifecycleOwner {
	void onSuccess(T response);

	void onError(final NetworkError error);

	/**
	 * Delivers each wrapped response of liveData to onSuccess or onError while this screen is alive.
	 */
	default void observe(LiveData<ResponseWrapper<T>> liveData) {
		ResultsListenerDefaults.observe(this, liveData);
	}

	final class ResultsListenerDefaults {
		public static <T> void observe(final ConversationView<T> conversationView, LiveData<ResponseWrapper<T>> liveData) {
			Intrinsics.checkNotNullParameter(liveData, "liveData");
			// begin runs once when the observer is registered, while end runs after every
			// delivered response.
			Tracing.tracer.begin();
			liveData.observe(conversationView, new Observer() {
				public final void handleResponse(ResponseWrapper<T> response) {
					if (response.isSuccessful()) {
						conversationView.onSuccess(response.get());
					} else if (response.getError() != null) {
						NetworkError error = response.getError();
						Intrinsics.checkNotNull(error);
						conversationView.onError(error);
					}
					Tracing.tracer.end();
				}

				@Override
				public void onChanged(Object obj) {
					handleResponse((ResponseWrapper) obj);
				}
			});
		}
	}
}
