package calendar.cell.events;

/**
 * The pixel rectangle of a calendar cell, or of the part of it an EventDrawer paints into.
 */
public class CellBounds {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public CellBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
