package app.support;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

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
            if (ye.k_2.C(frameMethodName, "logMethod", false, 2, null)) {
                callerProxyIndex = i;
                break;
            }
            i++;
        }
        int callerIndex = callerProxyIndex + 1;
        Iterable callerFrames = fe.f_2.z(stackTraceElements, stackTraceElements.length - callerIndex);
        Collection appFrames = new ArrayList();
        for (Object frame : callerFrames) {
            StackTraceElement element = (StackTraceElement) frame;
            String className = element.getClassName();
            if (ye.k_2.C(className, "com.talberex", false, 2, null)) {
                appFrames.add(frame);
            }
        }
        String callerStack = CollectionsKt.joinToString$default(appFrames, "\n", null, null, 0, null, StackTraceFormatter.INSTANCE, 30, null);
        tg.a_2.f("Calling " + methodName + " \n%s", callerStack);
    }

}
