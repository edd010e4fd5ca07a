/*
 * Runs under a0_2's lock and, if its listener is set, calls its d with i5.o_2.i applied to n.k().
 */
package k6;

final class z_2 implements Runnable {
    final a0_2 o;
    final i_2 n;

    z_2(a0_2 owner, i_2 task) {
        this.o = owner;
        this.n = task;
    }

    @Override
    public final void run() {
        a0_2 owner = this.o;
        synchronized (a0_2.c(owner)) {
            owner = this.o;
            if (a0_2.a(owner) != null)
                a0_2.a(owner).d(i5.o_2.i(this.n.k()));
        }
    }
}
