/*
 * Hands out integer view ids, using the platform's View.generateViewId from API 17 on and a
 * process-wide atomic counter before that.
 */
package app.layout;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIds {
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private static int generateId() {
        int current;
        int next;
        do {
            AtomicInteger atomicInteger = idCounter;
            current = atomicInteger.get();
            next = current + 1;
            // Keeps counter ids between 1 and 16777215, wrapping back to 1. A failed compareAndSet
            // means another thread won the race, so the loop retries.
            if (next > 16777215) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    public static int nextViewId() {
        return Build.VERSION.SDK_INT < 17 ? generateId() : View.generateViewId();
    }
}
