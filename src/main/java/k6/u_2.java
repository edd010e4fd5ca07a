/*
 * Links a continuation that returns a task to completion source c. b(task) schedules t_2 on
 * executor a, and the a, c and d callbacks forward a result, a no-argument call or an exception to
 * c's t, u and s. The static e and f accessors let t_2 reach the continuation and c.
 */
package k6;

import java.util.concurrent.Executor;

final class u_2<TResult, TContinuationResult>
        implements f_2<TContinuationResult>, e_2, c_2, f0_2 {
    private final Executor a;
    private final a_2<TResult, i_2<TContinuationResult>> b;
    private final j0_2<TContinuationResult> c;

    public u_2(Executor executor, a_2<TResult, i_2<TContinuationResult>> continuation, j0_2<TContinuationResult> taskCompletionSource) {
        this.a = executor;
        this.b = continuation;
        this.c = taskCompletionSource;
    }

    static a_2 e(u_2 continuationTask) {
        return continuationTask.b;
    }

    static j0_2 f(u_2 continuationTask) {
        return continuationTask.c;
    }

    @Override
    public final void a(TContinuationResult result) {
        this.c.t(result);
    }

    @Override
    public final void b(i_2 task) {
        this.a.execute(new t_2(this, task));
    }

    @Override
    public final void c() {
        this.c.u();
    }

    @Override
    public final void d(Exception e) {
        this.c.s(e);
    }
}
