/*
 * Listener adapter that forwards every task to listener c by scheduling x_2 on executor a. Only
 * the null check holds lock b; the task is submitted outside the lock, and x_2 checks the listener
 * again when it runs.
 */
package k6;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class y_2<TResult> implements f0_2<TResult> {

    private final Executor a;
    @Nullable
    @GuardedBy("mLock")
    private d_2<TResult> c;
    private final Object b = new Object();

    public y_2(Executor executor, d_2<TResult> listener) {
        this.a = executor;
        this.c = listener;
    }

    static d_2 a(y_2 owner) {
        return owner.c;
    }

    static Object c(y_2 owner) {
        return owner.b;
    }

    @Override
    public final void b(i_2<TResult> task) {
        synchronized (this.b) {
            if (this.c == null) {
                return;
            }
        }

        this.a.execute(new x_2(this, task));
    }
}
