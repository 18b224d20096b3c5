package app.support;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LiveDataExtensionsKt {
    public static final <T> void observeNonNull(LiveData<T> observeNonNull, LifecycleOwner owner, Function1<? super T, Unit> observer) {
        observeNonNull.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(T it) {
                if (it != null) {
                    observer.invoke(it);
                }
            }
        });
    }
}
