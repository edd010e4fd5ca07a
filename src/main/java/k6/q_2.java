/*
 * Combines the reports of the total number of underlying tasks given to the constructor into one
 * completion of c. Each report bumps one of three counters under lock a, and b() settles c once
 * the counters add up to that total. A recorded exception takes priority over a call to c(), which
 * takes priority over plain results.
 */
package k6;

import java.util.concurrent.ExecutionException;

import javax.annotation.concurrent.GuardedBy;

final class q_2 implements p_2 {
    @GuardedBy("mLock")
    private int d;
    @GuardedBy("mLock")
    private int e;
    @GuardedBy("mLock")
    private int f;
    @GuardedBy("mLock")
    private Exception g;
    @GuardedBy("mLock")
    private boolean h;
    private final int b;
    private final j0_2<Void> c;
    private final Object a = new Object();

    public q_2(int totalCount, j0_2<Void> taskCompletionSource) {
        this.b = totalCount;
        this.c = taskCompletionSource;
    }

    // Settles the combined task once every underlying task has reported back.
    @GuardedBy("mLock")
    private final void b() {
        // Settles only when every report has arrived. Any extra report pushes the sum past the
        // total, so this test does not match a second time.
        if (this.d + this.e + this.f == this.b) {
            if (this.g != null) {
                j0_2<Void> source = this.c;
                int failed = this.e;
                int total = this.b;
                int capacity = 54;
                // Example: a total of 3 with one failure gives "1 out of 3 underlying tasks
                // failed", with the last exception passed to d as the cause. The 54 only presizes
                // the builder.
                String message = (new StringBuilder(capacity)).append(failed).append(" out of ").append(total).append(" underlying tasks failed").toString();
                Exception cause = this.g;
                source.s(new ExecutionException(message, cause));
            } else if (this.h) {
                this.c.u();
            } else {
                this.c.t(null);
            }
        }
    }

    @Override
    public final void a(Object result) {
        synchronized (this.a) {
            ++this.d;
            this.b();
        }
    }

    @Override
    public final void c() {
        synchronized (this.a) {
            ++this.f;
            this.h = true;
            this.b();
        }
    }

    @Override
    public final void d(Exception e) {
        synchronized (this.a) {
            ++this.e;
            this.g = e;
            this.b();
        }
    }
}
