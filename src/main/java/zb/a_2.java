package zb;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import xb.d_2;

public final class a_2 extends yb.a_2 {

    @Override
    public Random c() {
        // The generator belongs to the calling thread, so each call fetches that thread's instance
        ThreadLocalRandom current = ThreadLocalRandom.current();
        d_2.d(current, "ThreadLocalRandom.current()");
        return current;
    }
}
