/*
 * Finds the bearing sector, seen from an origin, of the part of an enemy bounds box that lies
 * inside the ring between an inner and an outer radius. Sample points are gathered where both
 * circles cross the bounds, plus every bounds corner whose distance falls inside the ring.
 * HitboxAngles turns these points into a bearing window measured against a reference bearing. When
 * that window reports no samples, the sector is instead taken from the window spanned by the
 * bounds corners alone.
 */
package util;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Wave-enemy ring intersection: compute the bearing window of the annulus which
 * falls inside the enemy bounds, using circle–edge and corner sampling plus {@link HitboxAngles}.
 */
public final class WaveBandHitboxGeometry {

    private WaveBandHitboxGeometry() {
    }

    /**
     * Ring sector toward the enemy's hitbox. Bounds corners participate when inside the annulus.
     *
     * @return bearing sector from {@code origin} to {@code bounds}
     */
    public static Sector getIntersectionSector(final Point2D.Double origin,
                                              final Bounds bounds,
                                              final double innerR,
                                              final double outerR,
                                              final double referenceBearing) {
        final ArrayList<Point2D.Double> pts = collectIntersectionSamples(origin, bounds, innerR, outerR);
        final HitboxAngles.BearingWindow w = HitboxAngles.fromPoints(origin, pts, referenceBearing);
        // With no samples, for example a box lying wholly beyond the outer radius, the sector
        // falls back to the whole box's corners.
        if (w.hasSamples()) {
            return w.toSector();
        }
        return HitboxAngles.fromBoundsCorners(origin, bounds, referenceBearing).toSector();
    }

    public static ArrayList<Point2D.Double> collectIntersectionSamples(final Point2D.Double origin,
                                                              final Bounds bounds,
                                                              final double innerR,
                                                              final double outerR) {
        // Inner circle crossings come first, then outer ones are appended to the same list, then
        // corners inside the ring.
        final ArrayList<Point2D.Double> pts = bounds.getCircleIntersectionPoints(origin.getX(), origin.getY(), innerR);
        pts.addAll(bounds.getCircleIntersectionPoints(origin.getX(), origin.getY(), outerR));
        addCornersInsideWaveBand(origin, bounds, innerR, outerR, pts);
        return pts;
    }

    private static void addCornersInsideWaveBand(final Point2D.Double origin,
                                                 final Bounds bounds,
                                                 final double innerR,
                                                 final double outerR,
                                                 final ArrayList<Point2D.Double> out) {
        // Squared radii let corners be compared by distanceSq without square roots. For example,
        // innerR 100 and outerR 120 admit a corner at distance 110, since 12100 lies between 10000
        // and 14400.
        final double rIn2 = innerR * innerR;
        final double rOut2 = outerR * outerR;
        final double eps = 10.0e-12;
        for (final Point2D.Double corner : bounds.corners()) {
            final double d2 = corner.distanceSq(origin);
            // eps lets a corner lying on either circle, give or take rounding, still count.
            if (d2 >= rIn2 - eps && d2 <= rOut2 + eps) {
                out.add(corner);
            }
        }
    }
}
