package gun;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.Rules;

import sim.Stat;
import sim.robot.Bot;

/**
 * Aims where the enemy will be if it circles the robot at its present distance with its lateral
 * velocity: it turns lateral / distance each tick, for the bullet's flight and the tick before
 * the shot leaves.
 */
public class OrbitalGun implements IGun {
    @Override
    public double GetDeltaBearing(Bot self, Point2D.Double nextPosition, long time, Bot enemy, double bulletPower) {
        final double distance = nextPosition.distance(enemy.position);
        final double ticks = distance / Rules.getBulletSpeed(bulletPower) + 1;
        return ticks * enemy.get(Stat.LATERAL_VELOCITY) / distance;
    }

    @Override
    public Color GetBulletColor() {
        return Color.GREEN;
    }
}
