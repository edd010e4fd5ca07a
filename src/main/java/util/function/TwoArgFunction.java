package util.function;

/**
 * Represents a function that accepts two arguments and produces a result.
 * This is similar to {@link Mapper}, but for handling two inputs of
 * potentially different types.
 *
 * @param <T1> The type of the first argument to the function.
 * @param <T2> The type of the second argument to the function.
 * @param <R>  The type of the value to be returned from this function.
 */
public interface TwoArgFunction<T1, T2, R> {
    /**
     * Applies this function to the given arguments.
     *
     * @param t1 the first argument
     * @param t2 the second argument
     * @return the result of the function
     */
    R apply(T1 t1, T2 t2);
}
