package de.welnenor.android.calendar.core.settings;

/**
 * Padding of a widget container in pixels, in RemoteViews.setViewPadding order. Mutable: the
 * widget settings hand out their instances and callers adjust them in place.
 */
public class Padding {

    private int left;

    private int top;

    private int right;

    private int bottom;

    public Padding() {
    }

    public Padding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeftRightPadding(int padding) {
        this.left = padding;
        this.right = padding;
    }
}
