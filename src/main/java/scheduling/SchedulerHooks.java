/*
 * Builds RxJava schedulers and optionally swaps them through two static hooks. createScheduler
 * runs a Callable directly or passes it to callableHook, and decorateScheduler returns the
 * scheduler as is or passes it through schedulerHook. Each volatile hook field is read once into a
 * local, so a concurrent change cannot swap the hook between the null check and the call. Any hook
 * failure is rethrown through ExceptionHelper.wrapOrThrow.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SchedulerHooks {

    private static volatile Function<Callable<Scheduler>, Scheduler> callableHook;
    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    static <T, R> R callUnchecked(Function<T, R> hook, T arg) {
        try {
            return hook.apply(arg);
        } catch (Throwable ex) {
            // Any Throwable from the hook, checked or not, is passed to ExceptionHelper.wrapOrThrow and the result is
            // thrown.
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }


    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> hook, Callable<Scheduler> task) {
        // A hook that returns null fails here with NullPointerException instead of handing back a
        // null scheduler.
        return Objects.requireNonNull(callUnchecked(hook, task), "Scheduler Callable returned null");
    }


    static Scheduler callScheduler(Callable<Scheduler> run) {
        try {
            return Objects.requireNonNull(run.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }


    public static Scheduler createScheduler(Callable<Scheduler> run) {
        Objects.requireNonNull(run, "scheduler == null");

        Function<Callable<Scheduler>, Scheduler> hook = callableHook;

        return hook == null ? callScheduler(run) : applyCallableHook(hook, run);
    }


    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");

        Function<Scheduler, Scheduler> hook = schedulerHook;

        return hook == null ? scheduler : callUnchecked(hook, scheduler);
    }



}
