/*
 * Throwable carrying a message; a null message is rejected with an exception.
 */
package tf;

import kotlin.jvm.internal.Intrinsics;

public final class a_2 extends Throwable {

    public a_2(String s) {
        super(s);
        Intrinsics.checkParameterIsNotNull(s, "s");
    }
}
