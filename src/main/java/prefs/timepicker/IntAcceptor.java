/*
 * Declares a single yes-or-no test deciding whether a given integer is allowed.
 */
package prefs.timepicker;

public interface IntAcceptor {
    public boolean isAllowed(int n);
}
