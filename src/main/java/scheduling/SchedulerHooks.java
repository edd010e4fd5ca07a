package scheduling;

import fa.h_2;

import ja.b_2;

import java.util.Objects;
import java.util.concurrent.Callable;

import util.function.d_2;

/**
 * Static entry points that pass a scheduler or a scheduler factory through optional hooks held in
 * volatile fields.
 */
public final class SchedulerHooks {

    private static volatile d_2<Callable<h_2>, h_2> callableHook;
    private static volatile d_2<h_2, h_2> schedulerHook;

    static <T, R> R callUnchecked(d_2<T, R> hook, T arg) {
        try {
            return hook.a(arg);
        } catch (Throwable ex) {
            // Any Throwable from the hook, checked or not, is passed to b_2.a and the result is
            // thrown.
            throw b_2.a(ex);
        }
    }


    static h_2 applyCallableHook(d_2<Callable<h_2>, h_2> hook, Callable<h_2> task) {
        // A hook returning null fails here with the same message as the unhooked path.
        return Objects.requireNonNull(callUnchecked(hook, task), "Scheduler Callable returned null");
    }


    static h_2 callScheduler(Callable<h_2> run) {
        try {
            return Objects.requireNonNull(run.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }
    }


    public static h_2 createScheduler(Callable<h_2> run) {
        Objects.requireNonNull(run, "scheduler == null");

        // Read the volatile field once so the null check and the call use the same hook.
        d_2<Callable<h_2>, h_2> hook = callableHook;

        return hook == null ? callScheduler(run) : applyCallableHook(hook, run);
    }


    public static h_2 decorateScheduler(h_2 scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");

        d_2<h_2, h_2> hook = schedulerHook;

        return hook == null ? scheduler : callUnchecked(hook, scheduler);
    }



}
