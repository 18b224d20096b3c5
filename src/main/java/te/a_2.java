package te;

import java.util.Random;

public abstract class a_2 extends c_2 {
    public abstract Random f();

    @Override
    public int b(int i) {
        return d_2.e(f().nextInt(), i);
    }

    @Override
    public int c() {
        return f().nextInt();
    }

    @Override
    public int d(int i) {
        return f().nextInt(i);
    }
}
