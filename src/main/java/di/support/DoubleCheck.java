package di.support;

import javax.inject.Provider;

/**
 * A scoped {@link Provider} implementation that memoizes the instance provided by another {@link
 * Provider} using double-check idiom for synchronization.
 */
public final class DoubleCheck<T> implements Provider<T> {
    /**
     * Sentinel that no delegate can return, so a null result is still cached and the delegate is
     * called only once.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * Cleared after the first value is cached, which releases the delegate.
     */
    private volatile Provider<T> delegate;
    private volatile Object cachedValue = UNINITIALIZED;

    private DoubleCheck(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a provider that caches the value from the given delegate provider.
     *
     * @throws NullPointerException if delegate is null
     */
    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> wrap(P delegate) {
        Preconditions.checkNotNull(delegate);
        // Wrapping a DoubleCheck again would only add a second lock, so it is returned as-is.
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck<T>(delegate);
    }

    /**
     * Handles a delegate whose get() re-enters this provider. The lock is reentrant, so the inner
     * call caches first. The outer result must then be the same instance (compared with !=, not
     * equals), or this throws.
     */
    public static Object resolveResult(Object cachedValue, Object result) {
        if ((cachedValue != UNINITIALIZED) && (cachedValue != result)) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning "
                    + "different results: "
                    + cachedValue
                    + " & "
                    + result
                    + ". This is likely due to a "
                    + "circular dependency.");
        }
        return result;
    }

    @Override
    public T get() {
        // Fast path: one volatile read and no lock once a value is cached.
        Object localValue = this.cachedValue;

        if (localValue == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, because another thread may have filled the cache while
                // this one waited.
                localValue = this.cachedValue;
                if (localValue == UNINITIALIZED) {
                    localValue = delegate.get();

                    // cachedValue is read again here. It is no longer UNINITIALIZED if
                    // delegate.get() re-entered get().
                    cachedValue = resolveResult(cachedValue, localValue);
                    // Runs only after the value is stored. If delegate.get() throws, nothing
                    // changes and the next call retries.
                    delegate = null;
                }
            }
        }

        return (T) localValue;
    }
}
