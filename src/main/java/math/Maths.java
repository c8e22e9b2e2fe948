package math;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.Rules;
import robocode.util.Utils;

import sim.Data;

/**
 * Angles, rounding, Robocode's movement limits and the intersections the geometry rests on.
 */
public final class Maths {
    // Three decimals: enough to drop floating-point noise, and a 0.1 energy drop stays 0.1.
    private static final double ROUNDING = 1000d;

    private Maths() { }

    public static double normalAbsoluteAngle(double angle) { return Utils.normalAbsoluteAngle(angle); }

    public static double normalRelativeAngle(double angle) { return Utils.normalRelativeAngle(angle); }

    public static double Round(double value) { return Math.round(value * ROUNDING) / ROUNDING; }

    public static double Accelerate(double velocity, double acceleration) {
        return Math.max(-Rules.MAX_VELOCITY, Math.min(Rules.MAX_VELOCITY, velocity + acceleration));
    }

    public static double maxTurnRate(double velocity) { return Rules.getTurnRateRadians(velocity); }

    /**
     * Where the ray from (x, y) along the vector leaves the battle field. A zero vector gives (x, y).
     */
    public static Point2D.Double GetDirectionalWallIntersection(double x, double y, Vect2d vector) {
        double steps = Double.POSITIVE_INFINITY;
        if (vector.x > 0) steps = (Data.Battle.BattleFieldWidth - x) / vector.x;
        else if (vector.x < 0) steps = -x / vector.x;
        if (vector.y > 0) steps = Math.min(steps, (Data.Battle.BattleFieldHeight - y) / vector.y);
        else if (vector.y < 0) steps = Math.min(steps, -y / vector.y);
        if (Double.isInfinite(steps)) steps = 0;
        return new Point2D.Double(x + vector.x * steps, y + vector.y * steps);
    }

    /**
     * The points where the circle crosses the segment: none, one where it touches, or two.
     */
    public static ArrayList<Point2D.Double> GetCircleLineIntersectionPoints(double centerX, double centerY, double radius, Line2D.Double line) {
        final ArrayList<Point2D.Double> points = new ArrayList<>();
        final double dx = line.x2 - line.x1;
        final double dy = line.y2 - line.y1;
        final double fx = line.x1 - centerX;
        final double fy = line.y1 - centerY;
        final double a = dx * dx + dy * dy;
        final double b = 2 * (fx * dx + fy * dy);
        final double c = fx * fx + fy * fy - radius * radius;
        final double discriminant = b * b - 4 * a * c;
        if (a == 0 || discriminant < 0) return points;

        final double root = Math.sqrt(discriminant);
        for (double t : root == 0 ? new double[] { -b / (2 * a) } : new double[] { (-b - root) / (2 * a), (-b + root) / (2 * a) }) {
            if (t >= 0 && t <= 1) points.add(new Point2D.Double(line.x1 + t * dx, line.y1 + t * dy));
        }
        return points;
    }

    /**
     * The crossing point of two segments, or null where they do not cross or run parallel.
     */
    public static Point2D.Double GetIntersectionPoint(Line2D.Double first, Line2D.Double second) {
        final double rx = first.x2 - first.x1, ry = first.y2 - first.y1;
        final double sx = second.x2 - second.x1, sy = second.y2 - second.y1;
        final double denominator = rx * sy - ry * sx;
        if (denominator == 0) return null;

        final double qx = second.x1 - first.x1, qy = second.y1 - first.y1;
        final double t = (qx * sy - qy * sx) / denominator;
        final double u = (qx * ry - qy * rx) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1) return null;
        return new Point2D.Double(first.x1 + t * rx, first.y1 + t * ry);
    }

    // A circle is convex, so the segment lies inside exactly when both ends do.
    public static boolean CircleContainsLine(double centerX, double centerY, double radius, Line2D.Double line) {
        return line.getP1().distance(centerX, centerY) <= radius && line.getP2().distance(centerX, centerY) <= radius;
    }
}
