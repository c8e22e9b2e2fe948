package gun;

import java.awt.Color;
import java.awt.geom.Point2D;

import sim.robot.Bot;

/**
 * A way of aiming: the offset from the bearing (nextPosition to the enemy) at which to fire.
 */
public interface IGun {
    double GetDeltaBearing(Bot self, Point2D.Double nextPosition, long time, Bot enemy, double bulletPower);

    // The colour of its bullets and virtual rays.
    Color GetBulletColor();
}
