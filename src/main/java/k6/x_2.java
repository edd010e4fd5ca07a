/*
 * Runs on y_2's executor and, while holding the owner's lock, calls the owner's listener with task
 * n if that listener is still set.
 */
package k6;

final class x_2 implements Runnable {
    final y_2 o;
    final i_2 n;

    x_2(y_2 owner, i_2 task) {
        this.o = owner;
        this.n = task;
    }

    @Override
    public final void run() {
        y_2 owner = this.o;
        synchronized (y_2.c(owner)) {
            owner = this.o;
            if (y_2.a(owner) != null)
                y_2.a(owner).a(this.n);
        }
    }
}
