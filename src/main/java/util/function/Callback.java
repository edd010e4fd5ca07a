/*
 * Single-method consumer that takes one value and returns nothing.
 */
package util.function;

public interface Callback<T> {
    void accept(T t);
}
