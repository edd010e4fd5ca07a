/*
 * Mutable float holder for an edge box plus scale, width and height, all 0f until set. Only top,
 * right and left can be read back; bottom, scale, width and height have setters only.
 */
package app.burnin;

public class Bounds {

    private float top;
    private float right;
    private float left;
    private float bottom;
    private float scale;
    private float height;
    private float width;

    public float getTop() {
        return top;
    }


    public float getRight() {
        return right;
    }


    public float getLeft() {
        return left;
    }


    public void setBottom(float bottom) {
        this.bottom = bottom;
    }



    public void setScale(float scale) {
        this.scale = scale;
    }




    public void setWidth(float width) {
        this.width = width;
    }


    public void setTop(float top) {
        this.top = top;
    }



    public void setRight(float right) {
        this.right = right;
    }



    public void setHeight(float height) {
        this.height = height;
    }



    public void setLeft(float left) {
        this.left = left;
    }
}
