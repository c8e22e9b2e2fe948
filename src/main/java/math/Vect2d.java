package math;

import java.awt.geom.Point2D;

/**
 * A 2D vector in field coordinates. Headings are Robocode's, so a heading h is (sin h, cos h).
 */
public class Vect2d {
    public double x;
    public double y;

    public Vect2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static Vect2d fromHeading(double heading) {
        return new Vect2d(Math.sin(heading), Math.cos(heading));
    }

    public static Vect2d fromPosition(Point2D.Double from, Point2D.Double to) {
        return new Vect2d(to.getX() - from.getX(), to.getY() - from.getY());
    }

    public static Vect2d multiply(Vect2d vector, double scalar) {
        return new Vect2d(vector.x * scalar, vector.y * scalar);
    }

    public void multiply(double scalar) {
        x *= scalar;
        y *= scalar;
    }

    public Vect2d copy() { return new Vect2d(x, y); }

    // A zero vector stays zero.
    public void unitize() { setMagnitude(1); }

    public void setMagnitude(double magnitude) {
        final double length = Math.hypot(x, y);
        if (length > 0) multiply(magnitude / length);
    }

    // Negative when other points clockwise of this vector.
    public double cross(Vect2d other) { return x * other.y - y * other.x; }

    public double dot(Vect2d other) { return x * other.x + y * other.y; }

    // In (-π, π], clockwise from north.
    public double heading() { return Math.atan2(x, y); }
}
