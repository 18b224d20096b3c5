/*
 * Kotlin function object that turns a stack frame into its toString text. LogUtils uses it to join
 * frames. The "%s" format leaves the text as it is, and the one shared INSTANCE holds no state.
 */
package app.support;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StackTraceFormatter extends Lambda<CharSequence> implements Function1<StackTraceElement, CharSequence> {
    public static final StackTraceFormatter INSTANCE = new StackTraceFormatter();

    StackTraceFormatter() {
        super(1);
    }

    @Override
    public final CharSequence invoke(StackTraceElement it) {
        String format = String.format("%s", Arrays.copyOf(new Object[]{it.toString()}, 1));
        return format;
    }

}
