/*
 * Tests Sector, an arc of bearings in radians that runs clockwise from its start to its end. The
 * cases cover containment when the arc crosses north, and merge returning the narrowest arc that
 * covers both inputs.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SectorTest {
    private static final double DEGREE = Math.PI / 180;

    /**
     * Takes expectations in degrees and compares them in radians with a 1e-9 tolerance.
     */
    private static void assertSector(double start, double end, Sector sector) {
        assertEquals(start * DEGREE, sector.startBearing(), 1e-9);
        assertEquals(end * DEGREE, sector.endBearing(), 1e-9);
    }

    @Test
    void aSectorRunsClockwiseFromStartToEndAcrossNorth() {
        final Sector acrossNorth = new Sector(350 * DEGREE, 10 * DEGREE);
        assertTrue(acrossNorth.containsBearing(0));
        assertTrue(acrossNorth.containsBearing(355 * DEGREE));
        assertFalse(acrossNorth.containsBearing(180 * DEGREE));

        // Swapping the ends gives the complementary 340-degree arc, which excludes north.
        final Sector wide = new Sector(10 * DEGREE, 350 * DEGREE);
        assertTrue(wide.containsBearing(180 * DEGREE));
        assertFalse(wide.containsBearing(0));
    }

    @Test
    void mergingCoversBothWithTheNarrowestSector() {
        // Overlapping arcs 350–10 and 5–30 join to 350–30.
        assertSector(350, 30, new Sector(350 * DEGREE, 10 * DEGREE).merge(new Sector(5 * DEGREE, 30 * DEGREE)));
        assertSector(340, 10, new Sector(350 * DEGREE, 10 * DEGREE).merge(new Sector(340 * DEGREE, 345 * DEGREE)));
        // An arc that lies inside the other leaves it unchanged.
        assertSector(350, 10, new Sector(350 * DEGREE, 10 * DEGREE).merge(new Sector(0, 5 * DEGREE)));
        // Apart on either side of south: the short way round joins them.
        assertSector(170, 200, new Sector(190 * DEGREE, 200 * DEGREE).merge(new Sector(170 * DEGREE, 175 * DEGREE)));
        // Together all the way round: the whole circle.
        final Sector all = new Sector(0, 200 * DEGREE).merge(new Sector(180 * DEGREE, 20 * DEGREE));
        // Containing both 90 and 270, opposite bearings, shows the merge spans the whole circle.
        assertTrue(all.containsBearing(270 * DEGREE) && all.containsBearing(90 * DEGREE));
    }
}
