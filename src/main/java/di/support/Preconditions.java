/*
 * Static null checks: checkSet throws IllegalStateException naming the type, while the other two
 * throw NullPointerException and return their argument so they can be used inline.
 */
package di.support;

import java.util.Objects;

/** A utility class to perform common precondition checks. */
public final class Preconditions {

    public static <T> void checkSet(T object, Class<T> type) {
        if (object == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        //noinspection ConstantConditions
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        //noinspection ConstantConditions
        return Objects.requireNonNull(reference, message);
    }
}
