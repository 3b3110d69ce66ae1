package com.tormelin.bookread.ndb.effect.geometry;

/**
 * A Line class which are used during the effect calculation
 */
public class Line {

    /**
     * Direction codes. For SLOPED, slope and intercept hold m and b of y = mx + b. For VERTICAL,
     * intercept holds the line's x. For HORIZONTAL, it holds the line's y.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public static final int SLOPED = 2;

    /**
     * The m & b of the slope intercept form line equation:
     * <p/>
     * y = mx + b
     */
    private float slope, intercept;
    private Point2 p1, p2;
    private int direction;

    public Line() {

    }

    /**
     * Line constructor
     */
    public Line(Point2 p1, Point2 p2) {
        this.p1 = p1;
        this.p2 = p2;
        // Is the line vertical?
        if (p2.x == p1.x) {
            // The vertical test runs first, so a zero-length line (p1 equal to p2) is classed
            // VERTICAL and the slope division below is never reached with a zero run.
            setAligned(VERTICAL);
        }
        // Is the line horizontal?
        else if (p2.y == p1.y) {
            // Align the line horizontally ...
            setAligned(HORIZONTAL);
        }
        // The line is not aligned to x or y axis ...
        else {
            // calculate the slope using the rise over run equation ...
            // m = (y1-y2)/(x1-x2)
            // Calulate y intercept
            slope = (p1.y - p2.y) / (p1.x - p2.x);
            // Example: p1 (0,1), p2 (2,5) gives slope (1-5)/(0-2) = 2 and intercept 5 - 2*2 = 1,
            // so y = 2x + 1.
            intercept = p2.y - slope * p2.x;
            direction = SLOPED;
        }
    }

    /**
     * Line constructor
     * <p/>
     * Creates a line with the specified slope and passing through the given
     * point
     */
    public Line(float m, Point2 p) {
        // p1 and p2 are fresh points at the origin, so getLength() returns 0 for a line built this
        // way.
        this.slope = m;
        this.intercept = p.y - p.x * m;
        this.direction = SLOPED;
        this.p1 = new Point2();
        this.p2 = new Point2();
    }

    /**
     * Aligns the line either horizontally or vertically ...
     */
    public void setAligned(int v) {
        // Any value other than VERTICAL or HORIZONTAL leaves slope, intercept and direction
        // unchanged.
        if (v == VERTICAL) {
            // Vertical
            slope = 2.1474836E9f;
            intercept = p1.x;
            direction = VERTICAL;
        } else if (v == HORIZONTAL) {
            // Horizontal
            slope = 0.0f;
            intercept = p1.y;
            direction = HORIZONTAL;
        }
    }

    /**
     * Returns the intersect point for this line with another line
     *
     * @param l
     * @return The intersection point for this line & l (or null if l is
     * sloped)
     */
    public Point2 intersect(Line l) {

        // Only l's direction is checked. This line is always evaluated as y = slope*x + intercept,
        // and the result is null whenever l is SLOPED.
        Point2 newPoint = null;

        // find point of intersection ...
        if (l.direction == SLOPED) {
            // skip it ...
        } else {
            newPoint = new Point2();
            switch (l.direction) {
                case VERTICAL:
                    // Vertical line
                    newPoint.x = l.intercept;
                    // Example: this line y = 2x + 1 and l vertical at x = 3 give (3, 7).
                    newPoint.y = slope * l.intercept + intercept;
                    break;

                case HORIZONTAL:
                    // Horizontal line ...
                    newPoint.y = l.intercept;
                    // Example: this line y = 2x + 1 and l horizontal at y = 5 give x = (5-1)/2 =
                    // 2.
                    newPoint.x = (l.intercept - intercept) / slope;
                    break;
            }
        }

        return newPoint;
    }

    public float solveX(float y) {

        float x;

        if (direction == VERTICAL) {
            x = intercept;
        } else if (direction == HORIZONTAL) {
            x = intercept;
        } else {
            // Example: y = 2x + 1 and y = 7 give x = 3.
            x = (y - intercept) / slope;
        }

        return x;
    }

    public float solveY(float x) {

        float y;

        // Vertical line
        if (direction == VERTICAL) {
            y = intercept;
        }
        // Horizontal line
        else if (direction == HORIZONTAL) {
            y = intercept;
        }
        // Plug x into line formula
        else {

            y = slope * x + intercept;
        }

        return y;
    }

    /**
     * Return the length of the line
     * <p/>
     * Distance formula
     * <p/>
     * D = sqrt( (x2-x1)^2 + (y2-y1)^2 )
     */
    public float getLength() {

        // Length comes from the stored endpoints only, not from slope or intercept.
        double x = p1.x - p2.x;
        x = Math.pow(x, 2);
        double y = p1.y - p2.y;
        y = Math.pow(y, 2);
        return (float) Math.sqrt(x + y);
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Point2 getP1() {
        return p1;
    }

    public void setP1(Point2 p1) {
        this.p1 = p1;
    }

    public Point2 getP2() {
        return p2;
    }

    public void setP2(Point2 p2) {
        this.p2 = p2;
    }

    public float getSlope() {
        return slope;
    }

    public void setSlope(float slope) {
        this.slope = slope;
    }

    public float getIntercept() {
        return intercept;
    }

    public void setIntercept(float intercept) {
        this.intercept = intercept;
    }
}
