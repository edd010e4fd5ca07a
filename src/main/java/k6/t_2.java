/*
 * Applies a u_2 owner's continuation to task n. The continuation returns another task, and the
 * owner attaches itself to that task through e, d and a on k_2.b, so the task's outcome reaches
 * the owner's c. A g_2 is unwrapped to its cause when the cause is an Exception.
 */
package k6;

import java.util.concurrent.Executor;

final class t_2 implements Runnable {
    final u_2 o;
    final i_2 n;

    t_2(u_2 owner, i_2 task) {
        this.o = owner;
        this.n = task;
    }

    @Override
    public final void run() {
        i_2 then;
        try {
            then = (i_2) u_2.e(this.o).a(this.n);
        } catch (g_2 e) {
            if (e.getCause() instanceof Exception) {
                u_2.f(this.o).s((Exception) e.getCause());
                return;
            } else {
                u_2.f(this.o).s(e);
                return;
            }
        } catch (Exception e) {
            u_2.f(this.o).s(e);
            return;
        }
        // A null continuation result fails the owner through d, which forwards the exception to
        // c.s.
        if (then != null) {
            Executor executor = k_2.b;
            then.e(executor, this.o);
            then.d(executor, this.o);
            then.a(executor, this.o);
        } else {
            this.o.d(new NullPointerException("Continuation returned null"));
        }
    }
}
