/*
 * Single-method conversion from a value of type T to R.
 */
package util.function;

public interface Mapper<T, R> {
    R map(T t);
}
