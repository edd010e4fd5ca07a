/*
 * Immutable width and height pair with a float ratio and a squareness test.
 */
package app.ui3;

public class AspectRatio {
    /**
     * Both sides are -1, so ratio() returns 1.0 and isSquare() is true.
     */
    public static final AspectRatio UNSET = new AspectRatio(-1, -1);

    private final int width;
    private final int height;

    public AspectRatio(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Uses float division, so 16 and 9 give about 1.778, and a height of 0 gives infinity or NaN
     * rather than throwing.
     */
    public float ratio() {
        return ((float) this.width) / ((float) this.height);
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isSquare() {
        return this.width == this.height;
    }
}
