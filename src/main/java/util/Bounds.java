/*
 * Represents an axis-aligned rectangle as four edge segments in a y-up space where the top has the
 * larger y, and answers geometric queries against circles, lines and points. Either constructor
 * builds the edges once; move then repositions them in place at the same size. Wave uses the
 * circle tests to tell when a ring crosses or has fully passed a box, and HitboxAngles reads the
 * corner list.
 */
package util;

import execution.IDrawable;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import math.Maths;

public class Bounds implements IDrawable {
    private Point2D.Double _center;
    private Line2D.Double _top;
    private Line2D.Double _right;
    private Line2D.Double _bottom;
    private Line2D.Double _left;
    private final double _halfWidth;
    private final double _halfHeight;
    public enum Side { TOP, RIGHT, BOTTOM, LEFT };

    /**
     * Edges come from the center and half sizes: a 36 by 36 box at (100, 100) spans x 82 to 118
     * and y 82 to 118.
     */
    public Bounds(Point2D.Double center, double width, double height) {
        _center = center;
        _halfHeight = height / 2;
        _halfWidth = width / 2;
        double left = center.getX() - _halfWidth;
        double right = center.getX() + _halfWidth;
        double top = center.getY() + _halfHeight;
        double bottom = center.getY() - _halfHeight;
        init(top, right, bottom, left);
    }

    public Bounds(double width, double height) {
        _halfHeight = height / 2;
        _halfWidth = width / 2;
        _center = new Point2D.Double(_halfWidth, _halfHeight); // 0, 0 is bottom left
        init(height, width, 0, 0);
    }

    /**
     * Keeps the existing size and rewrites the four line objects in place. The given point is
     * stored by reference as the new center.
     */
    public void move(Point2D.Double center) {
        _center = center;
        double left = _center.getX() - _halfWidth;
        double right = _center.getX() + _halfWidth;
        double top = _center.getY() + _halfHeight;
        double bottom = _center.getY() - _halfHeight;
        _top.setLine(left, top, right, top);
        _right.setLine(right, bottom, right, top);
        _bottom.setLine(left, bottom, right, bottom);
        _left.setLine(left, bottom, left, top);
    }

    /**
     * Each edge runs from the lower to the higher coordinate: horizontal edges left to right,
     * vertical ones bottom to top. containsPoint and corners depend on that order.
     */
    private void init(double top, double right, double bottom, double left) {
        _top  = new Line2D.Double(left, top, right, top);
        _right = new Line2D.Double(right, bottom, right, top);
        _bottom = new Line2D.Double(left, bottom, right, bottom);
        _left = new Line2D.Double(left, bottom, left, top);
    }

    public boolean intersectsCircle(Ellipse2D.Double circle) {
        return !getCircleIntersectionPoints(circle).isEmpty();
    }

    /**
     * The radius is taken as half the ellipse's width, so only circular ellipses give meaningful
     * results.
     */
    public ArrayList<Point2D.Double> getCircleIntersectionPoints(Ellipse2D.Double circle) {
        var radius = circle.getWidth() / 2;
        return getCircleIntersectionPoints(circle.getCenterX(), circle.getCenterY(), radius);
    }

    /**
     * Edges are queried in the order top, right, bottom, left. addUnique drops repeats, such as a
     * point at a corner that two adjacent edges can both report.
     */
    public ArrayList<Point2D.Double> getCircleIntersectionPoints(double centerX, double centerY, double radius) {
        ArrayList<Point2D.Double> intersections = new ArrayList<>();
        addUnique(intersections, Maths.GetCircleLineIntersectionPoints(centerX, centerY, radius, _top));
        addUnique(intersections, Maths.GetCircleLineIntersectionPoints(centerX, centerY, radius, _right));
        addUnique(intersections, Maths.GetCircleLineIntersectionPoints(centerX, centerY, radius, _bottom));
        addUnique(intersections, Maths.GetCircleLineIntersectionPoints(centerX, centerY, radius, _left));
        return intersections;
    }

    /**
     * True as soon as any edge crosses the segment, so a segment lying wholly inside the box
     * touches no edge and returns false.
     */
    public boolean intersectsLine(Line2D.Double line) {
        if(line.intersectsLine(_top)) { return true; }
        if(line.intersectsLine(_right)) { return true; }
        if(line.intersectsLine(_bottom)) { return true; }
        if(line.intersectsLine(_left)) { return true;}
        return false;
    }

    /**
     * Returns the first hit in the fixed order top, right, bottom, left rather than the nearest
     * one, or null when no edge meets the line.
     */
    public Point2D.Double getLineIntersectionSingle(Line2D.Double line) {
        Point2D.Double top = Maths.GetIntersectionPoint(line, _top);
        if(top != null) { return top; }
        Point2D.Double right = Maths.GetIntersectionPoint(line, _right);
        if(right != null) { return right; }
        Point2D.Double bottom = Maths.GetIntersectionPoint(line, _bottom);
        if(bottom != null) { return bottom; }
        Point2D.Double left = Maths.GetIntersectionPoint(line, _left);
        if(left != null) { return left; }
        return null;
    }

    /**
     * Inclusive on all sides, using the top edge's x range and the left edge's y range.
     */
    public boolean containsPoint(Point2D.Double point) {
        return point.getX() >= _top.getX1() && point.getX() <= _top.getX2()
            && point.getY() >= _left.getY1() && point.getY() <= _left.getY2();
    }

    /**
     * Corners come out as top-left, top-right, bottom-right, bottom-left.
     */
    public ArrayList<Point2D.Double> corners() {
        var corners = new ArrayList<Point2D.Double>(4);
        corners.add(new Point2D.Double(_top.getX1(), _top.getY1()));
        corners.add(new Point2D.Double(_top.getX2(), _top.getY2()));
        corners.add(new Point2D.Double(_bottom.getX2(), _bottom.getY2()));
        corners.add(new Point2D.Double(_bottom.getX1(), _bottom.getY1()));
        return corners;
    }

    /**
     * The box counts as inside only if the circle contains all four edges; the first edge that
     * fails ends the check.
     */
    public boolean insideCircle(Ellipse2D.Double circle) {
        var radius = circle.getWidth() / 2;
        var cX = circle.getCenterX();
        var cY = circle.getCenterY();

        if(!Maths.CircleContainsLine(cX, cY, radius, _top)) { return false; }
        if(!Maths.CircleContainsLine(cX, cY, radius, _right)) { return false; }
        if(!Maths.CircleContainsLine(cX, cY, radius, _bottom)) { return false; }
        if(!Maths.CircleContainsLine(cX, cY, radius, _left)) { return false; }

        return true;
    }

    /**
     * Each accepted addition is appended at once, so repeats within the same batch are also
     * dropped.
     */
    private void addUnique(ArrayList<Point2D.Double> points, ArrayList<Point2D.Double> additions) {
        for(var addition :  additions) {
            boolean duplicate = false;

            for(var existing : points) {
                // The tolerance is a distance of 1e-11, squared, which absorbs floating error
                // between edges.
                if(existing.distanceSq(addition) <= 1e-11 * 1e-11) {
                    duplicate = true;
                    break;
                }
            }

            if(!duplicate) {
                points.add(addition);
            }
        }
    }

    public void Draw(Graphics2D e) {
        e.draw(_top);
        e.draw(_right);
        e.draw(_bottom);
        e.draw(_left);
    }
}
