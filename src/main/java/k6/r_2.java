/*
 * Runnable that settles the owner's target from task n: if n.n() is true it calls u; otherwise it
 * applies the owner's function to n and passes the result to t, or a thrown exception to s, using
 * a g_2's cause when that cause is an Exception.
 */
package k6;

final class r_2 implements Runnable {
    final s_2 o;
    final i_2 n;

    r_2(s_2 owner, i_2 task) {
        this.o = owner;
        this.n = task;
    }

    @Override
    public final void run() {
        if (this.n.n()) {
            s_2.c(this.o).u();
        } else {
            Object result;
            try {
                result = s_2.a(this.o).a(this.n);
            } catch (g_2 ex) {
                if (ex.getCause() instanceof Exception) {
                    s_2.c(this.o).s((Exception) ex.getCause());
                } else {
                    s_2.c(this.o).s(ex);
                }
                return;
            } catch (Exception ex) {
                s_2.c(this.o).s(ex);
                return;
            }

            s_2.c(this.o).t(result);
        }
    }
}
