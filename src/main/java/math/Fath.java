package math;

/**
 * The trigonometry the robot uses. atan2 takes the x-like value first, so atan2(dx, dy) is a
 * Robocode bearing: clockwise from north.
 */
public final class Fath {
    private Fath() { }

    public static double sin(double angle) { return Math.sin(angle); }
    public static double cos(double angle) { return Math.cos(angle); }
    public static double atan(double value) { return Math.atan(value); }
    public static double asin(double value) { return Math.asin(value); }
    public static double atan2(double x, double y) { return Math.atan2(x, y); }
}
