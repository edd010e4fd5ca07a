/*
 * Holds four int resource identifiers as constants, each assigned once in the static initializer;
 * the class has no state.
 */
package app.ui3;

public final class ResourceIds {
    public static final int HINT_RES;
    public static final int ICON_RES;
    public static final int LABEL_RES;
    public static final int TITLE_RES;

    public ResourceIds() {
    }

    static {
        HINT_RES = 2131099794;
        ICON_RES = 2131099795;
        LABEL_RES = 2131099796;
        TITLE_RES = 2131099797;
    }
}
