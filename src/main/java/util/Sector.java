package util;

import math.Maths;

/**
 * A range of bearings that runs clockwise from start to end, and may cross north (0/2π).
 */
public class Sector {
    private final double _start;
    private final double _end;

    public Sector(double start, double end) {
        _start = Maths.normalAbsoluteAngle(start);
        _end = Maths.normalAbsoluteAngle(end);
    }

    public double startBearing() { return _start; }
    public double endBearing() { return _end; }

    // The clockwise distance from start, in [0, 2π).
    private double offset(double bearing) { return Maths.normalAbsoluteAngle(bearing - _start); }

    private double width() { return offset(_end); }

    public boolean containsBearing(double bearing) { return offset(bearing) <= width(); }

    private boolean covers(Sector other) {
        return offset(other._start) <= offset(other._end) && offset(other._end) <= width();
    }

    /**
     * The narrowest sector that covers both; where together they go all the way round, the whole
     * circle.
     */
    public Sector merge(Sector other) {
        Sector best = null;
        for (Sector candidate : new Sector[] { this, other, new Sector(_start, other._end), new Sector(other._start, _end) }) {
            if (candidate.covers(this) && candidate.covers(other) && (best == null || candidate.width() < best.width()))
                best = candidate;
        }
        return best != null ? best : new Sector(_start, _start - 1e-9);
    }
}
