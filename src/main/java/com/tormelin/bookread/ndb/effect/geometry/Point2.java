package com.tormelin.bookread.ndb.effect.geometry;

/**
 * Represents a point in the raster (2D) domain.
 */
public class Point2 implements Cloneable {

    /**
     * The coordinates by which the point is specified.
     */
    public float x = 0;
    public float y = 0;

    public Point2() {

    }

    /**
     * Constructor taking coordinates
     *
     * @param x X coordinate
     * @param y Y coordinate
     */
    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the distance between this point and another.
     *
     * @param other Point
     * @return The distance between this point and the other, ie, "D = sqrt( (x2-x1)^2 + (y2-y1)^2 )"
     */
    public float distanceTo(Point2 other) {
        // Example: (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2));
    }

    /**
     * Both fields are primitives, so the shallow copy from super.clone() is a full copy.
     */
    @Override
    public Object clone() {

        Object obj = null;

        try {
            // Point2 implements Cloneable, so this call does not throw here and null is not
            // returned.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
