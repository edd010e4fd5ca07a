/*
 * Listener adapter that schedules v_2 on executor a for a task whose n() is true, but only while
 * listener c is set. The null check holds lock b, and the static a and c accessors expose the
 * listener and the lock.
 */
package k6;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class w_2<TResult> implements f0_2<TResult> {

    private final Executor a;
    @Nullable
    @GuardedBy("mLock")
    private c_2 c;
    private final Object b = new Object();

    public w_2(Executor executor, c_2 listener) {
        this.a = executor;
        this.c = listener;
    }

    static c_2 a(w_2 owner) {
        return owner.c;
    }

    static Object c(w_2 owner) {
        return owner.b;
    }

    @Override
    public final void b(i_2<TResult> task) {
        if (task.n()) {
            synchronized (this.b) {
                if (this.c == null) {
                    return;
                }
            }

            this.a.execute(new v_2(this));
        }
    }
}
