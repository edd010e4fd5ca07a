/*
 * Declares an empty public class with no fields or methods.
 */
package app.font;

public class EmptyHolder {

}
