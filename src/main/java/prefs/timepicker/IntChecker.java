/*
 * Declares a single yes-or-no test reporting whether a given integer is accepted.
 */
package prefs.timepicker;

public interface IntChecker {
    public abstract boolean isAccepted(int n);
}
