/*
 * Logs at debug level, through Timber, the app frames that led to a call. It walks the current
 * thread's stack and drops every frame up to and including the first whose method name contains
 * "logMethod". From the rest it keeps frames whose class name contains "com.talberex", and it
 * joins them one per line with StackTraceFormatter.
 */
package app.support;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import timber.log.Timber;

public final class LogUtils {
    public static final void logCaller(String methodName) {
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = currentThread.getStackTrace();
        // frames after the logMethod frame belong to its callers
        int callerProxyIndex = -1;
        int i = 0;
        int length = stackTraceElements.length;
        while (true) {
            if (i >= length) {
                break;
            }
            StackTraceElement it = stackTraceElements[i];
            String frameMethodName = it.getMethodName();
            if (frameMethodName.contains("logMethod")) {
                callerProxyIndex = i;
                break;
            }
            i++;
        }
        // If no logMethod frame is found, the index stays -1, callerIndex becomes 0 and every
        // frame is kept. With logMethod at index 3 of 10 frames, takeLast(6) keeps frames 4 to 9.
        int callerIndex = callerProxyIndex + 1;
        Iterable callerFrames = ArraysKt.takeLast(stackTraceElements, stackTraceElements.length - callerIndex);
        Collection appFrames = new ArrayList();
        for (Object frame : callerFrames) {
            StackTraceElement element = (StackTraceElement) frame;
            String className = element.getClassName();
            if (className.contains("com.talberex")) {
                appFrames.add(frame);
            }
        }
        // A limit of -1 means no cut-off, so the "..." marker never appears.
        String callerStack = CollectionsKt.joinToString(appFrames, "\n", "", "", -1, "...", StackTraceFormatter.INSTANCE);
        Timber.d("Calling " + methodName + " \n%s", callerStack);
    }

}
