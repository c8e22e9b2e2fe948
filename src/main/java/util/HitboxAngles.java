/*
 * Turns points seen from an origin into a bearing window. Each bearing is measured as an offset
 * from a reference bearing, so a window straddling zero does not wrap. The window converts to a
 * Sector, the type Wave stores per enemy.
 */
package util;

import java.awt.geom.Point2D;

import math.Maths;

import robocode.util.Utils;

public final class HitboxAngles {
    private HitboxAngles() { }

    public static BearingWindow fromPoints(Point2D.Double origin, Iterable<Point2D.Double> points, double referenceBearing) {
        double minRelative = Double.POSITIVE_INFINITY;
        double maxRelative = Double.NEGATIVE_INFINITY;
        boolean hasSamples = false;

        for(var point : points) {
            if(point == null) { continue; }
            hasSamples = true;
            // With reference 0, points at bearings 350° and 10° give offsets -10° and +10°, so the
            // window runs from 350° to 10° instead of the wide 10° to 350° that raw minimum and
            // maximum would give.
            double bearing = Utils.normalAbsoluteAngle(Math.atan2(point.getX() - origin.getX(), point.getY() - origin.getY()));
            // Offsets fall in (-π, π], so a point more than half a turn from the reference wraps
            // to the other side.
            double relative = Utils.normalRelativeAngle(bearing - referenceBearing);
            minRelative = Math.min(minRelative, relative);
            maxRelative = Math.max(maxRelative, relative);
        }

        // Null points are skipped. With none left, the window is marked empty and has zero offsets
        // at the reference.
        if(!hasSamples) {
            return BearingWindow.empty(referenceBearing);
        }

        return new BearingWindow(referenceBearing, minRelative, maxRelative);
    }

    public static BearingWindow fromBoundsCorners(Point2D.Double origin, Bounds bounds, double referenceBearing) {
        return fromPoints(origin, bounds.corners(), referenceBearing);
    }

    public static final class BearingWindow {
        private final double _referenceBearing;
        private final double _minOffset;
        private final double _maxOffset;
        private final boolean _hasSamples;

        private BearingWindow(double referenceBearing, double minOffset, double maxOffset) {
            _referenceBearing = referenceBearing;
            _minOffset = minOffset;
            _maxOffset = maxOffset;
            _hasSamples = true;
        }

        private BearingWindow(double referenceBearing) {
            _referenceBearing = referenceBearing;
            _minOffset = 0;
            _maxOffset = 0;
            _hasSamples = false;
        }

        public static BearingWindow empty(double referenceBearing) {
            return new BearingWindow(referenceBearing);
        }

        public boolean hasSamples() { return _hasSamples; }
        public double minOffset() { return _minOffset; }
        public double maxOffset() { return _maxOffset; }

        public double startBearing() { return Maths.normalAbsoluteAngle(_referenceBearing + _minOffset); }
        public double endBearing() { return Maths.normalAbsoluteAngle(_referenceBearing + _maxOffset); }

        public Sector toSector() {
            return new Sector(startBearing(), endBearing());
        }
    }
}
