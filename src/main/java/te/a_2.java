/*
 * Adapts the java.util.Random that f() returns to kotlin.random.Random. nextBits keeps the top i
 * bits of one nextInt, giving 0..255 for i = 8.
 */
package te;

import java.util.Random;

import kotlin.random.RandomKt;

public abstract class a_2 extends kotlin.random.Random {
    public abstract Random f();

    @Override
    public int nextBits(int i) {
        return RandomKt.takeUpperBits(f().nextInt(), i);
    }

    @Override
    public int nextInt() {
        return f().nextInt();
    }

    @Override
    public int nextInt(int i) {
        return f().nextInt(i);
    }
}
