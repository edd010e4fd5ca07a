/*
 * Static helpers for comparing numbers and checking arguments, which throw on null or non-positive
 * values.
 */
package app.util;

import java.util.Objects;

import util.function.Mapper;

@SuppressWarnings("unused")
public final class Preconditions {
    /**
     * Identity mapper that returns its input unchanged.
     */
    static final Mapper<Object, Object> TYPE_TOKEN = o -> o;

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }
    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }
    public static <T> T checkNotNull(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }
    /**
     * Zero and negative values throw. For example, 0 with name "size" gives "size > 0 required but
     * it was 0"; any other value is returned as is.
     */
    public static int checkPositive(int value, String name) {
        if (value <= 0)
            throw new IllegalArgumentException(
                name + " > 0 required but it was " + value);
        return value;
    }
}
