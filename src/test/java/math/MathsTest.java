/*
 * Unit tests for the Maths helpers and Vect2d. They cover rounding that zeroes floating-point
 * noise but keeps small real values, circle–segment and segment–segment intersections, and rays
 * meeting the field walls. The wall test writes the shared static field size in Data.Battle, so
 * any later code reading it sees 800 by 600.
 */
package math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import sim.Data;

class MathsTest {
    @Test
    void roundingDropsNoiseButKeepsTheSmallestShot() {
        assertTrue(Maths.Round(0.1) > 0);
        // 100 - 99.9 is about 0.1 plus noise, so it must not be rounded away.
        assertTrue(Maths.Round(100 - 99.9) > 0);
        assertEquals(0, Maths.Round(3e-14));
        assertEquals(0, Maths.Round(18.000000000001 - 18));
        // 7.5 + 1 would be 8.5 and -8 - 2 would be -10; both are expected to be held to magnitude
        // 8.
        assertEquals(8, Maths.Accelerate(7.5, 1));
        assertEquals(-8, Maths.Accelerate(-8, -2));
    }

    @Test
    void aCircleCrossesASegmentTwiceTouchesItOnceOrMissesIt() {
        final Line2D.Double segment = new Line2D.Double(0, 0, 10, 0);
        // The centre is on the segment, so the crossings are at 5 ± 3, returned here in ascending
        // x.
        final List<Point2D.Double> crossings = Maths.GetCircleLineIntersectionPoints(5, 0, 3, segment);
        assertEquals(2, crossings.size());
        assertEquals(2, crossings.get(0).x, 1e-9);
        assertEquals(8, crossings.get(1).x, 1e-9);

        // A centre 3 above the segment with radius 3 touches it only at (5, 0).
        assertEquals(List.of(new Point2D.Double(5, 0)), Maths.GetCircleLineIntersectionPoints(5, 3, 3, segment));
        assertTrue(Maths.GetCircleLineIntersectionPoints(5, 4, 3, segment).isEmpty());
        // The line crosses the circle beyond the segment's end: only the crossing on it counts.
        assertEquals(1, Maths.GetCircleLineIntersectionPoints(10, 0, 3, segment).size());

        // Radius 5 from (5, 0) reaches both endpoints exactly, so the boundary counts as
        // containing; 4.9 falls short.
        assertTrue(Maths.CircleContainsLine(5, 0, 5, segment));
        assertFalse(Maths.CircleContainsLine(5, 0, 4.9, segment));
    }

    @Test
    void segmentsCrossAtOnePointOrNotAtAll() {
        final Line2D.Double across = new Line2D.Double(0, 0, 10, 10);
        assertEquals(new Point2D.Double(5, 5), Maths.GetIntersectionPoint(across, new Line2D.Double(0, 10, 10, 0)));
        // These segments are parallel, one unit apart.
        assertNull(Maths.GetIntersectionPoint(across, new Line2D.Double(0, 1, 10, 11)));
        // The lines meet at (0, 0), which lies outside the second segment's x range of 6 to 20, so
        // there is no crossing.
        assertNull(Maths.GetIntersectionPoint(across, new Line2D.Double(6, 0, 20, 0)));
    }

    @Test
    void aRayMeetsTheNearestWallOfTheField() {
        Data.Battle.BattleFieldWidth = 800;
        Data.Battle.BattleFieldHeight = 600;
        // Heading 0 points up the y axis, so the ray from mid-field hits the top wall.
        assertEquals(new Point2D.Double(400, 600), Maths.GetDirectionalWallIntersection(400, 300, Vect2d.fromHeading(0)));
        // Going 100 left reaches x = 0 at y = 200, before the ray could reach the bottom wall.
        final Point2D.Double southWest = Maths.GetDirectionalWallIntersection(100, 300, new Vect2d(-1, -1));
        assertEquals(0, southWest.x, 1e-9);
        assertEquals(200, southWest.y, 1e-9);
    }

    @Test
    void vectorsFollowRobocodesCompass() {
        final Vect2d north = Vect2d.fromHeading(0);
        final Vect2d east = new Vect2d(8, 0);
        // Moving east past a robot to the north is clockwise: the lateral velocity is positive.
        assertEquals(8, -north.cross(east), 1e-9);
        // North against eight units south gives -8.
        assertEquals(-8, north.dot(Vect2d.multiply(north, -8)), 1e-9);
        // Headings run clockwise from north, so east is π/2.
        assertEquals(Math.PI / 2, east.heading(), 1e-9);
        // Rescaling (8, 0) to length 2 keeps its direction.
        east.setMagnitude(2);
        assertEquals(2, east.x, 1e-9);
    }
}
